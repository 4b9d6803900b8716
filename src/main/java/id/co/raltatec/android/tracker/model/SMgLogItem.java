/*
 * Wraps the parameters of one list item and writes them as a JSON object, skipping entries it
 * should not emit.
 */
package id.co.raltatec.android.tracker.model;

public final class SMgLogItem {
    private SMgLogParam[] mParams;

    public SMgLogItem(SMgLogParam[] aParams) {
        this.mParams = aParams;
    }

    public String toJson() {
        String str = "";

        String strTemp;

        // A null or empty array gives an empty string rather than {}, while an array whose entries
        // are all skipped gives {}.
        if(mParams != null && mParams.length>0){
            for (int i=0;i<mParams.length;i++) {

                if(mParams[i] == null) continue;

                //check value if string and empty => skip
                if(mParams[i].getValue() instanceof String){
                    String temp = mParams[i].getValue().toString();
                    if(temp.trim().isEmpty() || temp.trim().equals("\"\""))
                        continue;
                }

                strTemp = mParams[i].toJson();
                if(strTemp == null) continue;

                if(!str.isEmpty()){str += ",";}
                str += strTemp;
            }
            str = String.format("{%s}",str);
        }
        return str;
    }
}
