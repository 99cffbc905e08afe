package com.calvilin.radserver3;

 /**
  *  RADIUSException
  *
  * The RADIUSException contains a RADIUS server protocol
  * exception.
  *
  */
 
 public class RADIUSException extends Exception {
 
     /**
      * Carries only a message; no cause exception is kept.
      */
     public RADIUSException(String msg) {
         super(msg);
     }
 
 }
