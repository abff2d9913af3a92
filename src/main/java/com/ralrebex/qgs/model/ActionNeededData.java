/*
 * Carries an action id and its host url; Serializable, with serialVersionUID fixed at 1L.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * What ActionActivity needs: the activity and the host that serves it.
 */
public class ActionNeededData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mActionId;
	public String mActionHostUrl;
}
