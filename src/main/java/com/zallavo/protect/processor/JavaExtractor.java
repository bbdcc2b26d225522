package com.zallavo.protect.processor;

/**
 * The step after the jar extraction that would turn the jar into Java sources. No decompiler is
 * bundled with the app, so extract does nothing.
 */
public class JavaExtractor extends ProcessServiceHelper {

    public JavaExtractor(ProcessService processService) {
        this.processService = processService;
    }

    public void extract() {
    }
}
