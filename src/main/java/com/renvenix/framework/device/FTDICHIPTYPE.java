package com.renvenix.framework.device;

/**
 * This enum type represent the known FTDI device chip types. 
 */
public enum FTDICHIPTYPE {
	FT232RL,
	FT2232C,
	FT232H,
	FT2232D,
	FT2232HL,
	FT4232HL,
	FT230X,

	/**
	 * CDC is the USB communications device class, not an FTDI chip.
	 */
	CDC,

	NONE
}
