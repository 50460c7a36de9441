/*
 * Supplies Importer objects. The first successful call reads an implementation class name from the
 * importer key of the gradebook.properties class path resource and caches that Class in a static
 * field. Each call then builds a new instance through the public no-argument constructor, and
 * failures are logged and give null.
 */
package edu.talnolor.cs.gradebook.importer;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class dispenses instances of <code>Importer</code>
 * based on a class name set in a configuration file.<p>
 * 
 * Class names are set under the key: importer.
 * 
 */

public class ImporterFactory {
    private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.import.ImporterFactory");
    private static Class importerClass = null;    

    public static Importer getNewInstance() {
        Importer importer = null;
        
        // A failed lookup returns before the cache is set, so a later call reads the resource
        // again.
        if(importerClass == null) {
            try {
                Properties props = new Properties();
                InputStream stream = new ImporterFactory().getClass().getClassLoader().getResourceAsStream("gradebook.properties");
                
                props.load(stream);
                stream.close();
                String classname = props.getProperty("importer");
                importerClass = Class.forName(classname);
            } catch(Exception e) {
                logger.error("Unable to get class name for importing");
                return(null);
            }
        }
                
        logger.info("Creating instance of importer: " + importerClass);
        
        try {
            // A class with no public no-argument constructor, or one that does not implement
            // Importer, raises an exception that is caught here, and null is returned.
            importer = (Importer) importerClass.getConstructor(null).newInstance(null);
        } catch (Exception e) {
            logger.error("Unable to create instance of " + importerClass);
        }
        
	return(importer);
    }            
}
