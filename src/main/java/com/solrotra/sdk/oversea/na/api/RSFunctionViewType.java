/*
 * Names the two SDK views a caller can ask for.
 */
package com.solrotra.sdk.oversea.na.api;

public enum RSFunctionViewType {
    RSFunctionTypeAccount,
    RSFunctionTypeBindPhone
}
