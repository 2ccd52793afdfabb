package com.adventnet.passtrix;

import com.adventnet.pmp.PMPShell;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the main method of a class named at run time, through reflection.
 */
public class PMPShellImpl implements PMPShell{

    private static Logger log = Logger.getLogger(PMPShellImpl.class.getName());

    public  PMPShellImpl(){
        log.log(Level.INFO , "Creating new PMPServerUtil instance");
    }

    /**
     * @param className --------> fully qualified class name
     * @param props ----------------> properties should contain the args under "ARGS".
    */
    public void invokePMPUtilityClass(String className , Properties props) throws Throwable {
        log.info( " PMPServerUtil - invokePMPUtilityClass called... with props "+props);
        //args should be passed as props.put("ARGS" , args) to pass arguments to the main method.
        callMain(className , props);
    }

    // Invokes the static main method of the given class with the args from props.
    public void callMain(String className , Properties props) throws Throwable{
        props.getProperty("METHODNAME");
        Object argsObj    = props.get("ARGS");
        // ARGS must be a String[], or the cast throws ClassCastException. When ARGS is absent,
        // main receives null.
        String[] params   = (argsObj != null)?(String[])argsObj:null;
        Class<?> classObj = Class.forName(className);
        // The class must be fully qualified and have a public main(String[]); otherwise the lookup
        // exception propagates.
        Method meth       = classObj.getMethod("main", String[].class);
        // Wrapping the array in Object[] keeps invoke from spreading it into separate arguments.
        meth.invoke(null, new Object[]{ params });
    }

}
