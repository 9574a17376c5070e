/*
 * Log entry for a balance change: who acted on whom, the amounts involved, and the balance before
 * and after. Lombok adds accessors and all-args and no-args constructors beside the two explicit
 * ones.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DRechargeLog {
	long id;
	String userA;		//操作人
	int userIdA;
	String userB;		//被操作人
	int userIdB;
	int rmb;			//入账人民币
	int moneyGive;		//赠送数量
	int money;			//充值数量
	int moneyBefore;	//被操作人原余额
	int moneyAfter;		//被操作人新余额
	int chargeCount;
	int price;
	int years;
	String customName;	//客户名称
	int type;			//1:新增，2:赠送
	String remark;
	String createTime;

	public DRechargeLog(String userA, int userIdA, String userB, int userIdB, int rmb, int moneyGive,
			int money, int moneyBefore, int moneyAfter, String customName) {
		// Fills chargeCount, price, years and type with 0; id, remark and createTime stay at their
		// defaults.
		this(userA, userIdA, userB, userIdB, rmb, moneyGive, money, moneyBefore, moneyAfter, 0, 0, 0, customName, 0);
	}

	public DRechargeLog(String userA, int userIdA, String userB, int userIdB, int rmb, int moneyGive,
			int money, int moneyBefore, int moneyAfter, int chargeCount, int price, int years, String customName, int type) {
		this.userA = userA;
		this.userIdA = userIdA;
		this.userB = userB;
		this.userIdB = userIdB;
		this.rmb = rmb;
		this.moneyGive = moneyGive;
		this.money = money;
		this.moneyBefore = moneyBefore;
		this.moneyAfter = moneyAfter;
		this.chargeCount = chargeCount;
		this.price = price;
		this.years = years;
		this.customName = customName;
		this.type = type;
	}

	/**
	 * 赠送数量 = 余额增量 - 充值数量
	 */
	public void calcRate() {
		// Example: before 100, after 250, money 120 gives moneyGive 30.
		moneyGive = moneyAfter - moneyBefore - money;
	}
}
