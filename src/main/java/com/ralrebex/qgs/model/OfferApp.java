/*
 * A plain holder that OfferApps.json2OfferApps fills from each element of offer_list.
 */
package com.ralrebex.qgs.model;

/**
 * One offer app: its name, what it is, and its page (a url that already has a query string).
 */
public class OfferApp {
	public String name;
	public String description;
	public String appstoreURL;
}
