/*
 * Record of one vehicle service recharge: who paid, which vehicle and terminal, the expiry dates
 * before and after, the days added and the amount. Lombok generates accessors, equality, toString,
 * an empty constructor and one taking every field in declared order.
 */
package com.galravio.obd.def.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DRechargeVehLog {
	long id;
	int userId;
	String userName;
	long vid;
	String plate;
	Date oldExpire;
	Date newExpire;
	int chargeDays;
	int money;
	String ctime;
	String operTime;
	String insertTime;
	String terminalNo ;
	private Integer groupId;
	private String groupName;
	
	/**
	 * Leaves id, ctime, operTime and insertTime unset (0 and null). Because groupId arrives as an
	 * int and is boxed, the Integer field is never null through this constructor.
	 */
	public DRechargeVehLog(int userId, String userName, long vid, String plate, Date oldExpire, Date newExpire,
			int chargeDays, int money, int groupId, String groupName, String terminalNo) {
		this.userId = userId;
		this.userName = userName;
		this.vid = vid;
		this.plate = plate;
		this.oldExpire = oldExpire;
		this.newExpire = newExpire;
		this.chargeDays = chargeDays;
		this.money = money;
		this.groupId = groupId;
		this.groupName = groupName;
		this.terminalNo = terminalNo;
	}
	
}
