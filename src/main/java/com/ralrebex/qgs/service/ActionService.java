/*
 * Builds query strings for the server's activity API and fetches them with HTTP GET. Every request
 * method starts its parameter list with Action=activity and a cmd naming the server command, adds
 * its other fields, encodes the list with URLHelper.getParamsString and sends it to the address
 * from getActionHostUrl. That base address is static state shared by all callers, changed for
 * every later request by setmActionHostUrl and clearmActionHostUrl. Most methods discard network
 * exceptions and return null; getUserRank lets them propagate.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The service of actions,and its singleton.
 */
public class ActionService {
    private static final String TAG = "ActionService";
    
    /**
     * Created lazily by getService; the private constructor leaves that as the only way to obtain
     * an instance.
     */
    private static ActionService	instance;
    /**
     * Base address set from outside; null or empty means the URLHelper.HOST_ACTIVITY default is
     * used instead.
     */
    private static String mActionHostUrl;
    
    /**
     * Constructor.
     */
    private ActionService()
    { }
    
    /**
     * get ActionService singleton.
     * @return
     * single ton.
     */
    public static synchronized ActionService getService(){
    	// synchronized makes the null check and the creation one atomic step, so two threads
    	// calling at once cannot build two instances.
    	if(instance==null)
    	{
    		instance = new ActionService();
    	}
    	return instance;
    }
    
    /**
     * get the action status on server.
     * @param context
     *              the context
     * @param actionId
     *              action Id
     * @param linkId
     *              the linkId parameter
     * @param optionId
     *              the option id parameter
     * @param step
     *              the step parameter
     * @return 
     *              the string of the action status on the server.
     */
    public String getActionStatus(Context context,String actionId,String linkId, String optionId, String step){
    	List<Parameter> params = new ArrayList<Parameter>();
    	
    	Parameter pAction = new Parameter();
    	pAction.setName("Action");
    	pAction.setValue("activity");
    	params.add(pAction);
    	
    	Parameter pCmd = new Parameter();
    	pCmd.setName("cmd");
    	pCmd.setValue("getUState");
    	params.add(pCmd);
    	
    	// Each optional argument is sent only when non-null and non-empty; an absent one is left
    	// out rather than sent blank.
    	if(actionId != null && actionId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("id");
    		pId.setValue(actionId);
    		params.add(pId);
       	}
    	
    	if(linkId != null && linkId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("link_id");
    		pId.setValue(linkId);
    		params.add(pId);
       	}
    	
    	if(optionId != null && optionId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("option_id");
    		pId.setValue(optionId);
    		params.add(pId);
       	}
    	
    	if(step != null && step.length() > 0){
    		Parameter pId = new Parameter();
    		// The step argument travels under the name act, not step.
    		pId.setName("act");
    		pId.setValue(step);
    		params.add(pId);
       	}
        
        String paramsString = URLHelper.getParamsString(context,params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            // Any exception from httpGet is dropped, so a null return covers every failure of the
            // request without reporting its cause.
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    
    }
    
    /**
     * get action rule information on server.
     * @param context
     *              the context
     * @param actionId
     *              the action Id
     * @return 
     *              the string of the action rule information on the server.
     */
    public String getActionRule(Context context,String actionId){
    	List<Parameter> params = new ArrayList<Parameter>();
    	
    	Parameter pAction = new Parameter();
    	pAction.setName("Action");
    	pAction.setValue("activity");
    	params.add(pAction);
    	
    	Parameter pCmd = new Parameter();
    	pCmd.setName("cmd");
    	pCmd.setValue("getActivityRule");
    	params.add(pCmd);
    	
    	if(actionId != null && actionId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("id");
    		pId.setValue(actionId);
    		params.add(pId);
       	}
    	
    	String paramsString = URLHelper.getParamsString(context,params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * get action ranking by Id.
     * @param context
     *              the context.
     * @param actionId
     *              the action Id.
     * @return
     *              the string of action ranking by Id.
     */
    public String getActionRank(Context context,String actionId){
    	List<Parameter> params = new ArrayList<Parameter>();
    	
    	Parameter pAction = new Parameter();
    	pAction.setName("Action");
    	pAction.setValue("activity");
    	params.add(pAction);
    	
    	Parameter pCmd = new Parameter();
    	pCmd.setName("cmd");
    	pCmd.setValue("getRank");
    	params.add(pCmd);
    	
    	if(actionId != null && actionId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("id");
    		pId.setValue(actionId);
    		params.add(pId);
    	}
    	
    	String paramsString = URLHelper.getParamsString(context,params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Request the server to share the action.
     * @param context
     *              context
     * @param actionId
     *              the action Id
     * @param linkId
     *              the link id is for out side user
     * @param page
     *              the page parameter
     * @return
     *              the server return string
     */
    public String ActionShare(Context context, String actionId, String linkId, String page){
    	// get parameters
    	List<Parameter> params = new ArrayList<Parameter>();
    	
    	Parameter pAction = new Parameter();
    	pAction.setName("Action");
    	pAction.setValue("activity");
    	params.add(pAction);
    	
    	Parameter pCmd = new Parameter();
    	pCmd.setName("cmd");
    	pCmd.setValue("share");
    	params.add(pCmd);
    	
    	if(actionId != null && actionId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("id");
    		pId.setValue(actionId);
    		params.add(pId);
    	}
    	
    	if(linkId != null && linkId.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("link_id");
    		pId.setValue(linkId);
    		params.add(pId);
       	}
    	
    	if(page != null && page.length() > 0){
    		Parameter pId = new Parameter();
    		pId.setName("page");
    		pId.setValue(page);
    		params.add(pId);
       	}
    	
    	String paramsString = URLHelper.getParamsString(context,params, true);
    	
    	// get http client
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * This method declares throws Exception and catches nothing, so a network failure reaches the
     * caller instead of turning into null.
     */
    public String getUserRank(Context context,int page) throws Exception{
    	// get parameters
    	List<Parameter> params = new ArrayList<Parameter>();
    	Parameter pAction = new Parameter();    	
    	pAction.setName("Action");
    	pAction.setValue("activity");
    	params.add(pAction);
    	
    	Parameter pLoginWeibo = new Parameter();
    	pLoginWeibo.setName("cmd");
    	pLoginWeibo.setValue("userItemRank");
    	params.add(pLoginWeibo);
    	
    	Parameter pPage = new Parameter();
    	pPage.setName("page");
    	// page is sent as its decimal string, so page 2 becomes "2"; no range is checked, so 0 or
    	// a negative value goes to the server as given.
    	pPage.setValue(page + "");
    	params.add(pPage);
    	
    	String paramsString = URLHelper.getParamsString(context,params, true);
    	
    	// get http client
        HttpClient client = new HttpClient();
        String ret = client.httpGet(getActionHostUrl(), paramsString);
        return ret;
    }
    public String getUserActivityRank(Context context, String item_id, int page){
        // get parameters
        List<Parameter> params = new ArrayList<Parameter>();
        Parameter pAction = new Parameter();        
        pAction.setName("Action");
        pAction.setValue("activity");
        params.add(pAction);
        
        Parameter pLoginWeibo = new Parameter();
        pLoginWeibo.setName("cmd");
        pLoginWeibo.setValue("userActivityRank");
        params.add(pLoginWeibo);
        
        Parameter pIemId = new Parameter();
        pIemId.setName("item_id");
        pIemId.setValue(item_id);
        // item_id is added even when null or empty, so the item_id name is always part of the
        // request.
        params.add(pIemId);
        
        Parameter pPage = new Parameter();
        pPage.setName("page");
        pPage.setValue(page + "");
        params.add(pPage);
        
        String paramsString = URLHelper.getParamsString(context,params, true);
        
        // get http client
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Appends the fixed path tv_api/api/activity/ to the stored base, inserting a slash only when
     * the base lacks a trailing one: base "a.b" gives "a.b/tv_api/api/activity/", and base "a.b/"
     * gives the same. Only the last character is checked, so "a.b//" yields
     * "a.b//tv_api/api/activity/".
     */
    private String getActionHostUrl(){
        if(ActionService.mActionHostUrl == null || ActionService.mActionHostUrl.length() == 0){
            return URLHelper.HOST_ACTIVITY;
        }else {
            if(ActionService.mActionHostUrl.charAt(ActionService.mActionHostUrl.length() - 1) == '/'){
                return ActionService.mActionHostUrl + "tv_api/api/activity/";
            }else{
                return ActionService.mActionHostUrl + "/tv_api/api/activity/";
            }
        }
    }
    
    /**
     * Static, so the new base applies to every request made through the singleton afterwards, on
     * any thread, once it reaches getActionHostUrl.
     */
    public static void setmActionHostUrl(String mActionHostUrl) {
        ActionService.mActionHostUrl = mActionHostUrl;
    }
    
    /**
     * Restores the URLHelper.HOST_ACTIVITY default for later requests.
     */
    public static void clearmActionHostUrl() {
        ActionService.mActionHostUrl = null;
    }
}
