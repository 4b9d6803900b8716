/*
 * Formats tracker events as JSON objects joined by commas, and checks whether a string parses as a
 * JSON object or array.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.tracker.model.SLogEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJsonFormat implements ILogFormatter {

    @Override
    public String format(SLogEvent aEvent) {
        // A null event yields null, which JLogToFileWriter treats as nothing to write.
        return aEvent == null ? null : "{" + aEvent.toJson() + "}" ;
    }

    @Override
    public String separator() {
        return ",";
    }

    /**
     * Tries an object parse first, then an array parse; returns false only if both fail or another
     * exception is thrown.
     */
    static public boolean isJSONValid(String aParam) {
        boolean valid = false;
        try {
            NLog.d("testtest","aParam: " + aParam);
            new JSONObject(aParam);
        } catch (JSONException e){
            NLog.d("testtest","JSONObject failed");
            try {
                new JSONArray(aParam);
            }
            catch(JSONException ee) {
                NLog.d("testtest","JSONArray failed");
                return valid;
            }
        } catch(Exception ee2) {
            NLog.d("testtest","Unknown failed");
            return valid;
        }

        return true;
    }
}
