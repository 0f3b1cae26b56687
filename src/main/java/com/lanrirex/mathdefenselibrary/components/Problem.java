/*
 * Holds one arithmetic question with its answer, fixed at construction, plus the player's typed
 * entry and per-question flags. addToAnswer and cancelAnswer edit the entry, and isCorrect checks
 * it, either counting a miss or marking the question answered.
 */
package com.lanrirex.mathdefenselibrary.components;

public class Problem {
	
	static public enum Operator {ADD ('+'),
								SUB ('-'),
								MUL ('X'),
								DIV ('\u00f7');
		char sign;
		private Operator(char sign) {
			this.sign = sign;
		}
	};
	
	public int problem1;
	public int problem2;
	public int answer;
	public Operator operator;
	public int misses = 0;
	public boolean answered = false;
	public boolean timeBonus = false;
	public boolean hardBonus = false;
	public Integer userAnswer = null;
	
	public Problem(int operand1, int operand2, Operator operator){
		problem1 = operand1;
		problem2 = operand2;
		this.operator = operator;
		
		// DIV uses integer division, so 7 ÷ 2 gives 3; a zero divisor gives an answer of 0 instead
		// of throwing.
		switch (operator) {
			case ADD: answer = operand1 + operand2;
					break;
			case SUB: answer = operand1 - operand2;
					break;
			case MUL: answer = operand1 * operand2;
					break;
			case DIV: if (operand2 != 0) {
						answer = operand1 / operand2;
					} else {
						answer = 0;
					}
					break;
		}
		
		// Example: 13 + 14 = 27 sets hardBonus; 13 - 12 does not, because 12 is not above 12.
		if (operand1 > 12 && operand2 > 12 && answer > 10) {
			hardBonus = true;
		}
	}
	
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(problem1).append(" ").append(operator.sign).append(" ").append(problem2).append(" = ");
		if (userAnswer != null) {
			sb.append(userAnswer);
		}
		return sb.toString();
	}
	
	public void addToAnswer(int value) {
		if (userAnswer == null) userAnswer = Integer.valueOf(0);
		
		// Digits shift in only while the entry is below 100, so typing 1, 2, 3 gives 123 and any
		// later digits are ignored.
		if (userAnswer < 100) {
			userAnswer = (userAnswer * 10) + value;
		}
	}
	
	public void cancelAnswer() {
		userAnswer = null;
	}
	
	public boolean isCorrect() {
		if (userAnswer != null) {
			// Every wrong check increments misses, so calling this repeatedly on the same wrong
			// entry counts each call.
			if (userAnswer != answer) {
				misses++;
			} else {
				answered = true;
			}
			return(userAnswer == answer);
		} else {
			return false;
		}
	}
}
