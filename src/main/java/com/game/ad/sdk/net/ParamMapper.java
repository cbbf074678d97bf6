/*
 * Converts an event's object-valued parameters into the string map the request wrappers send, and
 * adds a signature.
 */
package com.game.ad.sdk.net;

import com.qk.ad.sdk.prefs.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报参数转换：值转为字符串，并加上签名sign
 * */
public class ParamMapper {
    public static Map<String,String> toParamMap(HashMap<String,Object> params){
        Map<String,String> ret = new HashMap<>();
        for(Map.Entry<String,Object> e : params.entrySet()){
            // String.valueOf turns a null value into the text "null" instead of dropping the key.
            ret.put(e.getKey(),String.valueOf(e.getValue()));
        }
        // The signature is computed from the original object map. Any input key named sign is
        // overwritten here.
        ret.put("sign",SdkUtils.signParams(params));
        return ret;
    }
}
