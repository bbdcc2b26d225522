/*
 * Static entry point that builds a JarExtractor for a service and starts its background
 * extraction.
 */
package com.zallavo.protect.processor;

@SuppressWarnings("unchecked")

public class Processor {

    public static void extract(ProcessService processService,boolean type){

        JarExtractor je = new JarExtractor(processService);
        je.extract(type);

    }


}
