/*
 * Prints to the console the port of a Connector read from conf/server.xml under the server home,
 * using a DOM parse with external entities and external DTD loading switched off.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This GetServerPort returns the port to which the server is listening.
 */

public class GetServerPort {

        /**
         * Prefers server.dir and falls back to server.home only when server.dir is null. A missing
         * or unparsable file is swallowed silently, so nothing is printed at all.
         */
        public static void main(String args[]) throws Exception {
        	String home = PasstrixliteUtil.getSystemProperty("server.dir");
            if (home == null) {
				home = PasstrixliteUtil.getSystemProperty("server.home");             
            }
            FileInputStream fis=null;
            try{
            	String filename = home + File.separator + "conf" + File.separator + "server.xml";
            	File file = new File(filename);
            	fis = new FileInputStream(file);
            	DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
            	// external entities and DTDs are not resolved
            	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            	factory.setExpandEntityReferences(false);
            	DocumentBuilder builder=factory.newDocumentBuilder();
            	Document doc=builder.parse(fis);
            	Element root=doc.getDocumentElement();
            	NodeList connList=root.getElementsByTagName("Connector");
            	int length=connList.getLength();
            	// Used only when no Connector qualifies.
            	String port = "7272";
            	// Each qualifying Connector overwrites port, so the last one in document order
            	// wins. getAttribute returns an empty string for an absent attribute, so a
            	// Connector without clientAuth qualifies, and one without port prints an empty
            	// line.
            	for(int i=0;i<length;i++){
            		Element connectorEl=(Element)connList.item(i);
            		if(connectorEl!=null && !connectorEl.getAttribute("clientAuth").equals("true")){
            			port=connectorEl.getAttribute("port");
            		}
            	}
            	ConsoleOut.println(port);
        	}catch(Exception e){
            }finally{
                if(fis != null){
                    fis.close();
                }
            }
        }
}
