// Stand-in for the phone makers' ID service: the ids it hands back.
package com.oaid;

public class IdsBean {

	private final String oaid;

	public IdsBean(String oaid) {
		this.oaid = oaid;
	}

	@Override
	public String toString() {
		return "{\"oaid\":\"" + oaid + "\"}";
	}
}
