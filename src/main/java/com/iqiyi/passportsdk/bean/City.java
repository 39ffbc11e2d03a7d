/*
 * Builds and holds a shared, static catalogue of cities grouped by province code, and tracks which
 * one is selected. prepare fills sCityMap from the "city" object of a JSON response, keyed by the
 * codes in Province.sProvinces. resetCheckState and check then set each city's isChecked flag and
 * record the selected city, and getCheckedPositon finds that city's index in sCurrentCitys, which
 * callers fill from the map.
 */
package com.iqiyi.passportsdk.bean;

import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
    private static final String TAG = "City";
    public String parentCode;//省的编码
    public String code; //城市编码
    public String name; //城市名
    public boolean isChecked;

    public static Map<String, List<City>> sCityMap = new HashMap<>(); //key是province，value是城市的list
    public static List<City> sCurrentCitys = new ArrayList<>(); //省下面的城市列表
    public static City sCheckedCity;//被选中的城市

    /**
     * Expects json like {"city": {"11": {"1101": "name"}}}; a province absent from it is logged
     * and skipped, and a city with an empty code or name is dropped.
     */
    public static void prepare(JSONObject json) {
        if (json == null) return;
        JSONObject cityJson = json.optJSONObject("city");
        if (cityJson == null) return;
        for (Province p : Province.sProvinces) {
            final JSONObject subCityJson;
            try {
                subCityJson = cityJson.getJSONObject(p.code);
            } catch (JSONException e) {
                PBLog.d(TAG, e.getMessage());
                continue;
            }
            if (subCityJson != null) {
                Iterator<String> cityCodes = subCityJson.keys();
                List<City> citys = new ArrayList<>();
                while (cityCodes.hasNext()) {
                    String cc = cityCodes.next();
                    City c = new City();
                    c.parentCode = p.code;
                    c.code = cc;
                    try {
                        c.name = subCityJson.getString(cc);
                    } catch (JSONException e) {
                        PBLog.d(TAG, e.getMessage());
                    }
                    if (!PsdkUtils.isEmpty(c.code) && !PsdkUtils.isEmpty(c.name)) {
                        citys.add(c);
                    }
                }
                // Replaces any list stored earlier for the same province, so calling prepare again
                // does not duplicate cities.
                sCityMap.put(p.code, citys);
            }
        }
    }

    //初始化每个城市是否被选中的状态
    public static void resetCheckState() {
        //用户存在，而且有选中的城市，将这个城市的isChecked=true
        UserInfo.LoginResponse loginResponse = PB.user().getLoginResponse();
        // A city counts as selected only when both the saved city code and its province code
        // match, since city codes are compared per province.
        if (loginResponse != null && !PsdkUtils.isEmpty(loginResponse.province) && !PsdkUtils.isEmpty(loginResponse.city)) {
            for (Map.Entry<String, java.util.List<City>> entry : sCityMap.entrySet()) {
                for (City c : entry.getValue()) {
                    c.isChecked = loginResponse.city.equals(c.code) &&
                            loginResponse.province.equals(c.parentCode);
                    setCheckCity(c);
                }
            }
        } else {
            //否则就都设置为false
            for (Map.Entry<String, java.util.List<City>> entry : sCityMap.entrySet()) {
                for (City c : entry.getValue()) {
                    c.isChecked = false;
                }
            }
            //重置当前选中的为空
            sCheckedCity = null;
        }
    }

    public static void check(City city) {
        for (Map.Entry<String, java.util.List<City>> entry : sCityMap.entrySet()) {
            for (City c : entry.getValue()) {
                // Matches on code and parent code together, so a city of the same code in another
                // province stays unchecked.
                c.isChecked = TextUtils.equals(c.code, city.code) && TextUtils.equals(c.parentCode, city.parentCode);
                setCheckCity(c);
            }
        }
    }

    private static void setCheckCity(City c){
        if(c.isChecked){
            sCheckedCity = c;//设置为选中的
        }
    }

    //获取被选中的位置
    public static int getCheckedPositon(){
        if(sCheckedCity != null){
            for(int i = 0;i<sCurrentCitys.size();i++){
                if(TextUtils.equals(sCurrentCitys.get(i).code,sCheckedCity.code)){
                    //如果当前位置和被选中的城市编码相同，就证明选中成功了
                    return i;
                }
            }
        }
        //没有被选中，返回0
        return 0;
    }
}
