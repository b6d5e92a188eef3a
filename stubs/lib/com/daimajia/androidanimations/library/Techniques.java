/*
 * Stand-in for AndroidViewAnimations' com.daimajia.androidanimations.library.Techniques (no version
 * served by any registry). Own code: only the animations the app plays; YoYo builds them.
 */
package com.daimajia.androidanimations.library;

public enum Techniques {
	BounceIn,
	BounceInDown
}
