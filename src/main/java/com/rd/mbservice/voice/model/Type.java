/*
 * The two conversation kinds: in-app IM chat or landline call.
 */
package com.rd.mbservice.voice.model;

import java.io.Serializable;

public enum Type implements Serializable {
       IMCHAT,LANDPHONE
}
