/*
 * Lists the phone area codes fetched from the passport server and returns the one the user taps.
 * The request's parser turns the JSON data object into named groups of regions. On success every
 * group is appended to one flat list. On failure a single built-in region is shown instead.
 */
package org.velreren.android.video.ui.account.areacode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.pbui.lite.LiteVerifyPhoneUI;
import com.iqiyi.psdk.base.PB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;

/**
 * The areas of phone numbers the passport supports (from the server); the one picked goes back
 * as KEY_AREA_CODE and KEY_AREA_NAME.
 */
public class AreaCodeListActivity extends Activity {
    /**
     * Kept in the same order as the adapter's rows, so a tapped row position indexes the matching
     * Region.
     */
    private final List<Region> regions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_area_code_list);
        ListView list = findViewById(R.id.psdk_area_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Region region = regions.get(position);
            // The area code and the area name go back under the keys that LiteVerifyPhoneUI reads.
            setResult(RESULT_OK, new Intent().putExtra(LiteVerifyPhoneUI.KEY_AREA_CODE, region.regionCode)
                    .putExtra(LiteVerifyPhoneUI.KEY_AREA_NAME, region.regionName));
            finish();
        });
        // The area type comes from the starting intent and defaults to 1.
        HttpRequest<Map<String, List<Region>>> request = PB.getBaseApi().getAreaCode(1, 1, getIntent().getIntExtra("KEY_AREA_TYPE", 1));
        request.parser(json -> {
            JSONObject data = json.optJSONObject("data");
            // Any code other than A00000, or a missing data object, makes the parser return null.
            if (!"A00000".equals(json.optString("code")) || data == null) {
                return null;
            }
            Map<String, List<Region>> groups = new LinkedHashMap<>();
            // A LinkedHashMap keeps the groups in the order the JSON object's keys are iterated.
            for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                String group = it.next();
                JSONArray array = data.optJSONArray(group);
                List<Region> items = new ArrayList<>();
                // A group whose value is not an array becomes an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    items.add(new Region(o.optString("name"), o.optString("code")));
                }
                groups.put(group, items);
            }
            return groups;
        }).callback(new ICallback<Map<String, List<Region>>>() {
            @Override
            public void onSuccess(Map<String, List<Region>> groups) {
                // The groups are flattened into one list with no headers between them.
                for (List<Region> group : groups.values()) {
                    show(group);
                }
            }

            @Override
            public void onFailed(Object error) {
                // The fallback is one region with code 86, so the user can still pick a code.
                show(Collections.singletonList(new Region("中国大陆", "86")));
            }
        });
        // The parser and callback are attached before the request is sent.
        PB.getHttpProxy().request(request);
    }

    private void show(List<Region> group) {
        for (Region region : group) {
            regions.add(region);
            // Each row reads as the region name followed by + and the code.
            adapter.add(region.regionName + " +" + region.regionCode);
        }
    }
}
