/*
 * Adapts the sync result and progress interfaces to one Haxe object. Each event is forwarded
 * through Sync.haxeCallback under the onFailure, onStateChanged or onSuccess name, with its values
 * packed into an Object array.
 */
package com.talsavia.mobile.async;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.Sync;

import org.haxe.nme.HaxeObject;

public class HaxeSyncCallback implements SyncCallback ,SyncProgressListener{
    private HaxeObject haxeObject = null;

    public HaxeSyncCallback(HaxeObject haxeObject) {
        this.haxeObject = haxeObject;
    }

    @Override
    public void notifyFailure(int errCode) {

        // The error code is boxed as the only argument.
        Sync.haxeCallback(haxeObject,BaseExtension.HaxeCallBackEnum.onFailure.getName(),new Object[]{errCode});

    }

    @Override
    public void onProgress(int currentSize, int totalSize) {

        // Both sizes travel as one comma-joined string, so currentSize 300 of totalSize 1000
        // arrives as "300,1000".
        String progress = currentSize + "," + totalSize;
        Sync.haxeCallback(haxeObject,BaseExtension.HaxeCallBackEnum.onStateChanged.getName(),new Object[]{progress});

    }


    @Override
    public void notifySuccess(String folder) {

        Sync.haxeCallback(haxeObject,BaseExtension.HaxeCallBackEnum.onSuccess.getName(),new Object[]{folder});

    }


    @Override
    public void notifySuccessWithInfo(String urlPrefix,String filePath,int fileSize){

        // This uses the same onSuccess name as notifySuccess but passes three arguments instead of
        // one, so the receiver must tell the two apart by argument count.
        Sync.haxeCallback(haxeObject,BaseExtension.HaxeCallBackEnum.onSuccess.getName(),new Object[]{urlPrefix,filePath,fileSize});

    }

    @Override
    public void notifyFailureWithInfo(String urlPrefix,String filePath,int fileSize){

        // Likewise, this onFailure carries three values rather than the single error code.
        Sync.haxeCallback(haxeObject,BaseExtension.HaxeCallBackEnum.onFailure.getName(),new Object[]{urlPrefix,filePath,fileSize});

    }
}
