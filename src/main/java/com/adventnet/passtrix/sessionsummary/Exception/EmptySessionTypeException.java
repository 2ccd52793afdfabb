/*
 * Checked exception raised when a request lists no session types, with an optional custom message.
 */
package com.adventnet.passtrix.sessionsummary.Exception;

public class EmptySessionTypeException extends Exception{
	
  public EmptySessionTypeException(String message){
	  super(message);
  }
	
  public EmptySessionTypeException(){
	  super("Session Types was Empty in Request");
  }

}
