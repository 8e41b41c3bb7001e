package com.rd.mbservice.entity;

import java.io.Serializable;

/**
 * Data of the trial-code replies (INTER31009/INTER31012); the screen reads only their rspHeader.
 */
public class CheckRCodeResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
