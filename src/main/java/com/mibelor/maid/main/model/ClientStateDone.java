package com.mibelor.maid.main.model;

/**
 * Task state entered when the gem data has just finished loading (ServiceMessageHandler). From
 * here the payment goes on exactly as from AesHelper.
 */
class ClientStateDone extends AesHelper {
}
