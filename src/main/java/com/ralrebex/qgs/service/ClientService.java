package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Service of Client.
 * And now it just judge if the client is valid.
 */
public class ClientService{

	private static ClientService instance;
	
	/**
	 * Contructor.
	 */
	private ClientService()
	{ }
	
	/**
	 * singleton.
	 * @return
	 * 		signleton.
	 */
	public static synchronized ClientService getService(){
		// Synchronized so concurrent first calls create one instance.
		if(instance == null){
			instance = new ClientService();
		}
		return instance;
	}

	/**
	 * get the string if the client is ok.
	 * @param context
	 * 		the context.
	 * @return
	 * 		the string if the client is ok.
	 */
	public String clientVerify(Context context){
		// Sends only Action=clientVerify to HOST_ADMIN. Returns the raw, unparsed response, or
		// null if the request throws, so null means the check could not be made.
		List<Parameter> params = new ArrayList<Parameter>();
    	Parameter pAction = new Parameter();
    	// check the parameters by the server.
    	pAction.setName("Action");
    	pAction.setValue("clientVerify");
    	params.add(pAction);
    	String paramsString = URLHelper.getParamsString(context,params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(URLHelper.HOST_ADMIN, paramsString);
            Console.print("ret " + ret);
        } catch (Exception e) {
        }
        return ret;
	}
}
