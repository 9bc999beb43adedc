package com.galtenor.kxqp.baseinterface;

/**
 * Turns a downloaded plugin file into its usable form and back.
 */
public interface Confuseable {

    void decode(String fromPath, String toPath);

    void encrypt(String fromPath, String toPath);
}
