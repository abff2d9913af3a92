/*
 * A plain Serializable holder with no logic of its own; the value of type decides which of
 * columnId and tagGoods is read.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * An advert sent to the home screen: type 0 opens column columnId, 1 puts tagGoods at the head
 * of the shown column, 2 does both in column columnId.
 */
public class AdvMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public String columnId;
	public TVColumnInfoTag tagGoods;
}
