package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会签。The same item as bean.Sign (the Gson list bean), under the names the sign screens use:
 * contract is its infotitle, project its xmname and time its created. The json keys are the
 * bean's.
 */
public class Sign extends com.lt.pms.yl.bean.Sign {

	public String getContract() {
		return getInfoTitle();
	}

	public void setContract(String contract) {
		setInfoTitle(contract);
	}

	public String getProject() {
		return getTitle();
	}

	public void setProject(String project) {
		setTitle(project);
	}

	public String getTime() {
		return getCreatedAt();
	}

	public void setTime(String time) {
		setCreatedAt(time);
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Sign> parse(JSONObject response) {
		List<Sign> list = new ArrayList<Sign>();
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Sign s = new Sign();
					s.setId(obj.optString("id"));
					s.setProject(obj.optString("xmname"));
					s.setContract(obj.optString("infotitle"));
					s.setType(obj.optString("templatetype"));
					s.setCreator(obj.optString("creator"));
					s.setTime(obj.optString("created"));
					s.setManage(obj.optInt("manage"));
					s.setAttach(obj.optString("attach"));
					s.setAttachSize(obj.optLong("attach_size"));
					list.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
