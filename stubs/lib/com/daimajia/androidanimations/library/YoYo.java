/*
 * Stand-in for AndroidViewAnimations' com.daimajia.androidanimations.library.YoYo (no version served
 * by any registry). Own small replacement on nineoldandroids, written from the app's calls:
 * YoYo.with(technique).duration(ms).interpolate(i).withListener(l).playOn(view).
 */
package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class YoYo {

	public static AnimationComposer with(Techniques technique) {
		return new AnimationComposer(technique);
	}

	public static class AnimationComposer {
		private Techniques technique;
		private long duration = 1000;
		private Interpolator interpolator;
		private Animator.AnimatorListener listener;

		private AnimationComposer(Techniques technique) {
			this.technique = technique;
		}

		public AnimationComposer duration(long duration) {
			this.duration = duration;
			return this;
		}

		public AnimationComposer interpolate(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		public AnimationComposer withListener(Animator.AnimatorListener listener) {
			this.listener = listener;
			return this;
		}

		public void playOn(View view) {
			AnimatorSet set = new AnimatorSet();
			if (technique == Techniques.BounceInDown) {
				// Drops in from above its place, overshoots a little and settles.
				float h = view.getHeight() > 0 ? view.getHeight() : 300;
				set.playTogether(
						ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
						ObjectAnimator.ofFloat(view, "translationY", -h, 30, -10, 0));
			} else {
				// Grows from small, overshoots, shrinks back a little and settles at full size.
				set.playTogether(
						ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
						ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.05f, 0.9f, 1),
						ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.05f, 0.9f, 1));
			}
			set.setDuration(duration);
			if (interpolator != null) {
				set.setInterpolator(interpolator);
			}
			if (listener != null) {
				set.addListener(listener);
			}
			set.start();
		}
	}
}
