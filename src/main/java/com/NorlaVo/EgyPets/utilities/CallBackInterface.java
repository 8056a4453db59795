/*
 * Receives either a request's JSON result or its failure, each tagged with the request type.
 */
package com.NorlaVo.EgyPets.utilities;

import org.json.JSONObject;

public interface CallBackInterface {
    void onCallBackResult(JSONObject result, ActivityHelper.Tags tag);

    void onCallFailed(ActivityHelper.Tags tag);
}
