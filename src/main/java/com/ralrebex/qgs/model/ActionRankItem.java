/*
 * Holds one ranking row: rank, nickname and score, all as strings.
 */
package com.ralrebex.qgs.model;

/**
 * One row of an activity's ranking.
 */
public class ActionRankItem {
	public String rank;
	public String nickname;
	public String score;
}
