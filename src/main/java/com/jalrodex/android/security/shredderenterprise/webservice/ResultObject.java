/*
 * Carries the outcome of one request from LoadTask to its callbacks and can be written to a
 * Parcel; data travels as JSON text.
 */
package com.jalrodex.android.security.shredderenterprise.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultObject implements Parcelable {

    /**
     * "started" is set in onPreExecute, "completed" after a reply is parsed, and "error" on
     * failure or cancellation.
     */
    public static final String CALLBACK_COMPLETED="completed";
    public static final String CALLBACK_STARTTED="started";
    public static final String CALLBACK_ERROR="error";

    public static final Creator<ResultObject> CREATOR = new Creator<ResultObject>() {
        @Override
        public ResultObject createFromParcel(Parcel source) {
            return new ResultObject(source);
        }

        @Override
        public ResultObject[] newArray(int size) {
            return new ResultObject[size];
        }
    };

    /**
     * read and write data from parcels
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order that the Parcel constructor must read back
        // identically; the booleans are boxed by writeValue.
        dest.writeValue(status);

        // Null data is written as a null string and read back as null.
        dest.writeString(data == null ? null : data.toString());
        dest.writeString(activation);
        dest.writeString(message);
        dest.writeString(request);
        dest.writeInt(what);
        dest.writeValue(isSilentToUi);
        dest.writeString(callback_type);
    }

    /**
     * fields variables
     * */
    public boolean status;
    public JSONObject data;
    public String message;
    public String activation;

    public String callback_type;

    /**
     * An integer tag copied from the LoadTask constructor.
     */
    public int what;
    public boolean isSilentToUi;
    public String request;

    public ResultObject(){}

    public ResultObject(Parcel in)
    {
        this.status=(boolean) in.readValue(null);
        try {
            String json=in.readString();
            // Unparsable text leaves data null; reading still continues in order because the
            // string has already been consumed.
            this.data=json==null?null:new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activation=in.readString();
        this.message=in.readString();
        this.request=in.readString();
        this.what=in.readInt();
        this.isSilentToUi=(boolean) in.readValue(null);
        this.callback_type=in.readString();
    }
}
