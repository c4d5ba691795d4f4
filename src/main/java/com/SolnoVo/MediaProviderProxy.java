package com.SolnoVo;

/**
 * Implemented by MediaProvider's caller, which hands it in through setProxy.
 */
public interface MediaProviderProxy {
    /**
     * The two outcomes of adding an image, reported to the caller.
     */
    void OnAddImageSucceeded();
    void OnAddImageFailed();
}
