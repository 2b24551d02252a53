// Stand-in for the reviews SDK's review (JSON names in ReviewsCall).
package com.bazaarvoice.bvandroidsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Review {
    private final Integer rating;
    private final String title;
    private final String reviewText;
    private final String userNickname;
    private final Date submissionDate;
    private final Boolean syndicated;
    private final SyndicationSource syndicatedSource;
    private final List<SecondaryRating> secondaryRatingList = new ArrayList<>();
    private final Map<String, TagDimension> tagDimensions = new LinkedHashMap<>();
    private final List<ContextDataValue> contextDataValueList = new ArrayList<>();

    Review(JSONObject json) throws JSONException {
        rating = json.isNull("Rating") ? null : json.getInt("Rating");
        title = string(json, "Title");
        reviewText = string(json, "ReviewText");
        userNickname = string(json, "UserNickname");
        submissionDate = date(string(json, "SubmissionTime"));
        syndicated = json.optBoolean("IsSyndicated", false);
        JSONObject source = json.optJSONObject("SyndicationSource");
        syndicatedSource = source == null ? null : new SyndicationSource(string(source, "Name"));
        for (JSONObject item : values(json.optJSONObject("SecondaryRatings"))) {
            secondaryRatingList.add(new SecondaryRating(string(item, "Id"),
                    item.isNull("Value") ? null : item.getInt("Value"), string(item, "ValueLabel")));
        }
        JSONObject dimensions = json.optJSONObject("TagDimensions");
        for (Iterator<String> keys = dimensions == null ? null : dimensions.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            List<String> values = new ArrayList<>();
            JSONArray array = dimensions.getJSONObject(key).optJSONArray("Values");
            for (int i = 0; array != null && i < array.length(); i++) {
                values.add(array.getString(i));
            }
            tagDimensions.put(key, new TagDimension(values));
        }
        for (JSONObject item : values(json.optJSONObject("ContextDataValues"))) {
            contextDataValueList.add(new ContextDataValue(string(item, "DimensionLabel"), string(item, "ValueLabel")));
        }
    }

    static String string(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }

    private static List<JSONObject> values(JSONObject json) throws JSONException {
        List<JSONObject> values = new ArrayList<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                values.add(json.getJSONObject(keys.next()));
            }
        }
        return values;
    }

    private static Date date(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new JSONException("SubmissionTime: " + text);
        }
    }

    public Integer getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public Date getSubmissionDate() {
        return submissionDate;
    }

    public Boolean getSyndicated() {
        return syndicated;
    }

    public SyndicationSource getSyndicatedSource() {
        return syndicatedSource;
    }

    public List<SecondaryRating> getSecondaryRatingList() {
        return secondaryRatingList;
    }

    public Map<String, TagDimension> getTagDimensions() {
        return tagDimensions;
    }

    public List<ContextDataValue> getContextDataValueList() {
        return contextDataValueList;
    }

    /** Where a syndicated review comes from. */
    public static final class SyndicationSource {
        private final String name;

        SyndicationSource(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The values a reviewer gave for one tag dimension, such as "Pro" or "Con". */
    public static final class TagDimension {
        private final List<String> values;

        TagDimension(List<String> values) {
            this.values = values;
        }

        public List<String> getValues() {
            return values;
        }
    }

    /** One answer about the reviewer, such as their age group. */
    public static final class ContextDataValue {
        private final String dimensionLabel;
        private final String valueLabel;

        ContextDataValue(String dimensionLabel, String valueLabel) {
            this.dimensionLabel = dimensionLabel;
            this.valueLabel = valueLabel;
        }

        public String getDimensionLabel() {
            return dimensionLabel;
        }

        public String getValueLabel() {
            return valueLabel;
        }
    }
}
