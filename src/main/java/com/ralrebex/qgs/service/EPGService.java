/*
 * Fetches programme-guide data. getEPG builds Action=EPG with a time and optional channel and
 * column-type filters, encodes them with URLHelper.getParamsString and returns the raw body of a
 * GET to URLHelper.HOST_EPG. One shared instance is handed out by the synchronized getService.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG Service.
 * 
 */
public class EPGService {

    public static final String TAG = "EPGService";
    private static EPGService instance;

    private EPGService() {
    }

    public static synchronized EPGService getService() {
        if (instance == null) {
            instance = new EPGService();
        }
        return instance;
    }

    /**
     * Get EPG.
     * @param context
     *            context.
     * @param time
     *            current time.
     * @param tvId
     *            current channel ID.
     * @param columnTypeId
     *            current column type.
     * @return
     *            EPG info.
     * @throws Exception
     *             no connection exception.
     */
    public String getEPG(Context context, String time, String tvId, String columnTypeId) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        Parameter action = new Parameter();
        action.setName("Action");
        action.setValue("EPG");
        params.add(action);

            // time is added with no check, so it is sent even when null or empty, unlike the two
            // filters below.
            Parameter pTime = new Parameter();
            pTime.setName("time");
            pTime.setValue(time);
            params.add(pTime);

        if (tvId != null && !"".equals(tvId)) {
            Parameter pTVId = new Parameter();
            pTVId.setName("tv_id");
            pTVId.setValue(tvId);
            params.add(pTVId);
        }

        // A column type of "0" counts as no filter and is left out, as are null and "".
        if (columnTypeId != null && !"".equals(columnTypeId) && !"0".equals(columnTypeId)) {
            Parameter pColumnTypeId = new Parameter();
            pColumnTypeId.setName("column_type_id");
            pColumnTypeId.setValue(columnTypeId);
            params.add(pColumnTypeId);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        // Exceptions from httpGet are not caught and reach the caller.
        String ret = client.httpGet(URLHelper.HOST_EPG, paramsString);
        return ret;
    }
}
