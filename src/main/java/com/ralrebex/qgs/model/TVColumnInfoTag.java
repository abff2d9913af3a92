/*
 * Parses one item object, from the info stream or from a group, onto flat fields, and turns each
 * element of baikeList into a Baike. Both the tag fields and the goods fields are read for every
 * item, so the fields of the other kind come out as empty strings, zeros or false.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a column's info stream or of a group: a tag shown with its image (type 0), or a
 * goods or video of a group (type 1; the cover of group groupId when it is in the stream).
 */
public class TVColumnInfoTag implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The value of type for a goods item; Advertising also builds items with it.
	 */
	public static final int TYPE_GOODS = 1;
	/** The id of this item; favourites are kept by it. */
	public String id;
	public int type;
	/** The tag whose contents TagInfoActivity lists. */
	public String tagId;
	/** 0: a tag with baike entries. */
	public int tagType;
	public String name;
	public String tagName;
	public String img;
	/** When it came up in the programme, "yyyy-MM-dd HH:mm:ss". */
	public String playTime;
	public boolean isFav;
	public int groupId;
	public String goodGiftId;
	public String price;
	/** The video of a goods or period video. */
	public String multipart;
	public String video_copy_right;
	public List<Baike> baikeList = new ArrayList<Baike>();

	public static TVColumnInfoTag json2TVColumnInfoTag(Context context, JSONObject json) {
		TVColumnInfoTag t = new TVColumnInfoTag();
		t.id = json.optString("id");
		// A missing type reads as 0, the plain tag kind.
		t.type = json.optInt("type");
		t.tagId = json.optString("tagId");
		// A missing tagType also reads as 0, the kind with baike entries, even when baikeList is
		// empty.
		t.tagType = json.optInt("tagType");
		t.name = json.optString("name");
		t.tagName = json.optString("tagName");
		t.img = json.optString("img");
		t.playTime = json.optString("playTime");
		t.isFav = json.optBoolean("isFav");
		// A missing groupId reads as 0, as does a missing isFav as false above.
		t.groupId = json.optInt("groupId");
		t.goodGiftId = json.optString("goodGiftId");
		t.price = json.optString("price");
		t.multipart = json.optString("multipart");
		t.video_copy_right = json.optString("video_copy_right");
		JSONArray list = json.optJSONArray("baikeList");
		// The baike entries keep the server's order; a missing baikeList leaves the item with
		// none.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			Baike b = new Baike();
			b.baikeSum = o.optString("baikeSum");
			b.baikeUrl = o.optString("baikeUrl");
			t.baikeList.add(b);
		}
		return t;
	}
}
