package com.renvenix.batterytest.unused;

/**
 * Plain holder that pairs a JIS value with a CCA value. Both are kept as strings with no parsing
 * or checks.
 */
public class JISConvertCCAInfo {
	private String JIS;
	private String CCA;

	/**
	 * get the JIS value
	 * 
	 * @return JIS
	 */
	public String getJIS() {
		return JIS;
	}

	/**
	 * set the JIS value
	 * 
	 * @param JIS
	 */
	public void setJIS(String JIS) {
		this.JIS = JIS;
	}

	/**
	 * get the CCA value
	 * 
	 * @return CCA
	 */
	public String getCCA() {
		return CCA;
	}

	/**
	 * set CCA value
	 * 
	 * @param CCA
	 */
	public void setCCA(String CCA) {
		this.CCA = CCA;
	}

	/**
	 * Object to String
	 */
	@Override
	public String toString() {
		return "JISConvertCCAInfo [JIS=" + JIS + ", CCA=" + CCA + "]";
	}
}
