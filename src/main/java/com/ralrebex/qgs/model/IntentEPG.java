/*
 * A plain Serializable pair with no logic; both are strings, so time keeps whatever text the
 * caller stores.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * The programme guide choice kept by the home screen and handed back when it is opened again:
 * the channel and the time shown.
 */
public class IntentEPG implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tvId;
	public String time;
}
