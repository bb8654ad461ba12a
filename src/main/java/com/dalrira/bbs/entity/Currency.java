/*
 * Pairs two names with a reward; toString gives nameCn, a space, a plus sign and the reward, so
 * nameCn X with reward 5 prints "X +5" and with -3 prints "X +-3".
 */
package com.dalrira.bbs.entity;

public class Currency {
	public String nameCn;
	public String nameEn;
	private int reward;

	public String toString() {
		return nameCn + " +" + reward;
	}

	public void setReward(int value) {
		reward = value;
	}

	public int getReward() {
		return reward;
	}
}
