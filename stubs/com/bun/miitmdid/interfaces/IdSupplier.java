// Stand-in for the MSA OAID SDK's IdSupplier (see IIdentifierListener.java): what the device says
// about its advertising id (OAID).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
