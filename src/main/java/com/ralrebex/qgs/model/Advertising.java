/*
 * Builds an advert from the JSON that comes with an identification answer. It can then turn the
 * advert into an info-stream goods item, so the advert's gift is shown like any other goods of a
 * column.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An advert that comes with an identified programme: a web page (adv_link) offering a goods gift.
 */
public class Advertising implements Serializable {
	private static final long serialVersionUID = 1L;
	public String adv_link;
	public String goods_gift_id;
	public String name;
	public String img;

	/**
	 * Every field is read with optString, so a missing key gives an empty string, not null.
	 */
	public static Advertising json2Advertising(Context context, JSONObject json) {
		Advertising a = new Advertising();
		a.adv_link = json.optString("adv_link");
		a.goods_gift_id = json.optString("goods_gift_id");
		a.name = json.optString("name");
		a.img = json.optString("img");
		return a;
	}

	/**
	 * The advert's goods as an item of a column's info stream.
	 */
	public static TVColumnInfoTag changeAdvertisingToTVColumnInfoTag(Advertising adv) {
		// goods_gift_id is used both as id and as goodGiftId, so a favourite kept by id matches
		// the gift; groupId stays 0 and playTime stays null.
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.type = TVColumnInfoTag.TYPE_GOODS;
		tag.id = adv.goods_gift_id;
		tag.goodGiftId = adv.goods_gift_id;
		tag.name = adv.name;
		tag.img = adv.img;
		return tag;
	}
}
