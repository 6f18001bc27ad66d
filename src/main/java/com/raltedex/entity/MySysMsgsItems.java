/*
 * Parses a message payload into two optional lists, turning each element of sys_msgs into a
 * Sys_Msgs and each element of msg_list into a Msg_List. A key that is missing or explicitly null
 * is skipped, and its list stays null rather than empty, so callers must check for null.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是我的消息-系统消息实体对象
 */
public class MySysMsgsItems {

	private List<Sys_Msgs> Sys_MsgsList;
	private List<Msg_List> Msg_List;

	public MySysMsgsItems(JSONObject jsonObject) throws JSONException {

		if (jsonObject.has("sys_msgs") && (!jsonObject.isNull("sys_msgs"))) {
			JSONArray jsonArray_sys_msgs = jsonObject.getJSONArray("sys_msgs");
			Sys_MsgsList = new ArrayList<Sys_Msgs>();
			for (int i = 0; i < jsonArray_sys_msgs.length(); i++) {
				JSONObject sysMsgObject = (JSONObject) jsonArray_sys_msgs.opt(i);
				Sys_Msgs Msgs = new Sys_Msgs(sysMsgObject);
				Sys_MsgsList.add(Msgs);
			}
			
		}
		if (jsonObject.has("msg_list") && (!jsonObject.isNull("msg_list"))) {
			JSONArray msg_list = jsonObject.getJSONArray("msg_list");
			Msg_List = new ArrayList<Msg_List>();
			for (int i = 0; i < msg_list.length(); i++) {
				JSONObject msgObject = (JSONObject) msg_list.opt(i);
				Msg_List Msgs = new Msg_List(msgObject);
				// Here Msg_List means the field, not the type of the same name, because Java
				// resolves a simple name used as an expression to a variable before a type.
				Msg_List.add(Msgs);
			}
			
		}
		
	}

	public List<Sys_Msgs> getSys_MsgsList() {
		return Sys_MsgsList;
	}

	public void setSys_MsgsList(List<Sys_Msgs> sys_MsgsList) {
		Sys_MsgsList = sys_MsgsList;
	}

	public List<Msg_List> getMsg_List() {
		return Msg_List;
	}

	public void setMsg_List(List<Msg_List> msg_List) {
		Msg_List = msg_List;
	}

	
	
	

}
