/*
 * Wraps a JSONObject root, built either from an existing object or by parsing text, and hands out
 * further documents over the same root.
 */
package com.wellalin.bettervideos.utils;

import org.json.JSONException;
import org.json.JSONObject;

//----------------------------------------------------------------------------------------------------------------------------------
public class JSONDocument
{

    //------------------------------------------------------------------------------------------------------------------------------
    public JSONDocument(JSONObject root)
    {
        this.root = root;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public JSONDocument(String data)
    {
        try
        {
            // Unparseable text, such as "[1,2]" or "abc", is logged and replaced by an empty
            // object, so root is still set for bad input.
            this.root = new JSONObject(data);
        }
        catch (JSONException e)
        {
            this.root = new JSONObject();
            e.printStackTrace();
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------
    public JSONDocument find(String path)
    {
        // The new document shares the root object rather than copying it, so changes made through
        // either document show in both.
        return new JSONDocument(this.root);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private JSONObject root;
}
