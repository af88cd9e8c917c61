/*
 * Pairs a two-dimensional string table with a Play services Status so both can be returned as one
 * Result, storing and returning both references as given.
 */
package es.fentavex.hydra.ext;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

class StringDataResult implements Result {

    private String[][] mData;
    private Status mStatus;

    StringDataResult(String[][] data, Status status) {
        mData = data;
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public String[][] getData() {
        return mData;
    }

}
