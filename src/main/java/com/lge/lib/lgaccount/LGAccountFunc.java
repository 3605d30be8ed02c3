/*
 * Pairs each account API call with the name used on the wire and a numeric id. getName() can
 * differ from name(): joinUrl and empSession map to join_url and emp_session.
 */
package com.lge.lib.lgaccount;

public enum LGAccountFunc {
	datetime("datetime", 3001),
	request_token("request_token", 3501),
	access_token("access_token", 3502),
	revoke_token("revoke_token", 3503),
	profile("profile", 3110),
	services("services", 3111),
	joinUrl("join_url", 3112),
	empSession("emp_session", 3113);
	
	private String name = null;
	private int id = 0;

	LGAccountFunc(String name, int id){
		this.name = name;
		this.id = id;
	}

    public String getName() {
        return this.name;
    }
	
    public int getId() {
        return this.id;
    }
}
