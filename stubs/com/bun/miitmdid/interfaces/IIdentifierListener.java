// Stand-in for the MSA OAID SDK (com.bun.miitmdid, device ids; not served by a registry): the callback
// that receives the device's identifier supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
