/*
 * Splits a plant's net energy across settlement rows grouped by priority and writes each row's new
 * value back into the rows in place. baseEnergyCal first runs checkRequiredCondition, which stores
 * the row attribute names and a contract-id index on the instance for the helpers to read, and
 * then groups the rows with GroupByPriority. Net energy at or below zero is settled by
 * handleNetEnergyAtOrBelowZero alone. Positive energy goes through preHandleActualValue, which
 * records each kept row's demand and may raise the available energy, and then through
 * splitValueByPriority, which spends that energy one group at a time in list order.
 */
package com.evtevia.dlsc.sbs.functions.custom;

import com.evtevia.dlsc.sbs.annocation.FunctionDescription;
import com.evtevia.dlsc.sbs.annocation.FunctionMethod;
import com.evtevia.dlsc.sbs.annocation.FunctionTemplate;
import com.evtevia.dlsc.sbs.annocation.FunctionVariable;
import com.evtevia.dlsc.sbs.annocation.UsingMarket;
import com.evtevia.dlsc.sbs.functions.type.ArgumentType;
import com.evtevia.dlsc.sbs.functions.type.DataSetRow;
import com.evtevia.dlsc.sbs.functions.type.MarketIdentifier;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BaseEnergyCalculator {

	/**
	 * Attribute names used to read each row; checkRequiredCondition sets them on every call, and
	 * the helpers and inner classes read them, so each new call replaces the names of the last
	 * one.
	 */
	private String isQuotaFieldName;
	private String roleFieldName;
	private String isDivideFieldName;
	private String priorityValueFieldName;
	private String contractIdFieldName;
	private String replacedContractFieldName;
	private String allowNegativeValueFieldName;

	/**
	 * Codes compared with equals against row attribute strings; several share the text "1" and
	 * differ only in which attribute they are tested on.
	 */
	private final String ZERO = "0";
	private final String QUOTA = "1";

	private final String DIVIDEBYPRIORITY = "1";
	private final String FIXDIVIDE = "2";

	private final String SELLER = "0";
	private final String PURCHASER = "1";
	private final String TRANSPORT = "2";

	private final String ALLOWNEGATIVEVALUE = "1";

	/**
	 * Attribute that preHandleActualValue writes as each kept row's demand and
	 * splitValueByPriority reads back; where it is missing, the split counts it as zero.
	 */
	private final String ACTUAL_SPLIT_VALUE = "actual_Split_Value";

	private DatasGroupByContractId datasGroupByContractId;

	/**
	 * The result is not returned but written into the decoms rows: their values and
	 * actual_Split_Value attributes change in place, and on the positive path, rows lacking a
	 * divide type or priority are removed from the priority group lists.
	 */
	@UsingMarket(MarketIdentifier.ALL)
	@FunctionMethod("交易成分按优先级计算")
	@FunctionTemplate("baseEnergyCal(上网总量,应结电量数据集,发电权,角色,分解类型,是否可负,优先级,合同ID,替代合同ID)")
	@FunctionDescription("<pre><B>baseEnergyCal(\n    #D[上网电量数据集.上网电量,匹配项<...>,过滤项<...>],\n    #D[结算成分数据集.应结电量,匹配项<...>,过滤项<...>],\n    \"是发电权字段名\",\"角色字段名\",\"是否分解字段名\",\"是否允许为负字段名\",\n    \"优先级字段字段名\",\"合同id字段字段名\",\"替代合同id字段名\")</B>;\nreturn #D[结算成分数据集.应结电量,匹配项<...>,过滤项<...>];</pre>")
	public void baseEnergyCal(
			@FunctionVariable(type = ArgumentType.NUMBER, desc = "数值变量或数据集-上网电量") double netEnergy,
			@FunctionVariable(type = ArgumentType.DATASET, desc = "结算成分数据集-应结电量") List<DataSetRow> decoms,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示是否发电权的字段名") String isQuotaFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示角色的字段名") String roleFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示是否分解的字段名") String isDivideFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示是否可以为负的字段名") String allowNegativeValueFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示优先级的字段名") String priorityValueFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示合同ID的字段名") String contractIdFieldName,
			@FunctionVariable(type = ArgumentType.STRING, desc = "字符串-结算成分数据集中表示被替代合同ID的字段名") String replacedContractFieldName) {
		// Every exception, including the missing-field errors, is passed on to the caller; rows may
		// already be partly rewritten.
		try {
			// BigDecimal.valueOf goes through the double's decimal string, so 0.1 stays 0.1; NaN
			// or an infinity makes it throw NumberFormatException.
			BigDecimal totalNetEnergy = BigDecimal.valueOf(netEnergy);
			if (!checkRequiredCondition(decoms, isQuotaFieldName,
					roleFieldName, isDivideFieldName,
					allowNegativeValueFieldName, priorityValueFieldName,
					contractIdFieldName, replacedContractFieldName)) {
				return;
			}
			// The later passes work on the lists this object returns, removing and rewriting rows
			// in them, and the split treats the last list as the final priority.
			GroupByPriority groupByPriority = new GroupByPriority(decoms,
					new String[] { priorityValueFieldName + "<" });
			// When this returns true the rows are already settled and neither pass below runs.
			if (!handleNetEnergyAtOrBelowZero(totalNetEnergy, groupByPriority)) {

				AvailableSettleNetEng availableSettleNetEng = new AvailableSettleNetEng(
						totalNetEnergy.doubleValue());
				// Must run before the split: it sets the demands the split reads and may raise the
				// energy held in availableSettleNetEng.
				preHandleActualValue(availableSettleNetEng, groupByPriority);
				splitValueByPriority(availableSettleNetEng, groupByPriority);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 先预处理新能源替代关系的实际交易电量，并移除没有分解方式或优先级的记录
	 */
	private void preHandleActualValue(
			AvailableSettleNetEng availableSettleNetEng, GroupByPriority groups) {
		// Each kept row gets an actual_Split_Value, except a quota purchaser whose replaced row is
		// not found, which is left without one from this pass.
		for (List<DataSetRow> group : groups.getGroup()) {
			for (int i = 0; i < group.size(); i++) {
				DataSetRow contract = group.get(i);
				// Only rows whose divide type is "2" or "1" and whose priority attribute is set
				// are kept; every other row is removed below.
				if ((FIXDIVIDE.equals(contract.getAttribute(isDivideFieldName))
						|| DIVIDEBYPRIORITY.equals(contract
								.getAttribute(isDivideFieldName)))
						&& contract.getAttribute(priorityValueFieldName) != null) {
					if (QUOTA.equals(contract
							.getAttribute(isQuotaFieldName))
							&& PURCHASER.equals(contract
									.getAttribute(roleFieldName))) {
						String replacedContractId = contract
								.getAttribute(replacedContractFieldName);
						// With no replaced id, or one equal to the contract id of the first row in
						// the last group, the quota purchaser demands its own value like any other
						// row.
						if (replacedContractId == null
								|| replacedContractId.equals(groups.getGroup()
										.get(groups.getGroup().size() - 1)
										.get(0)
										.getAttribute(contractIdFieldName))) {
							contract.setAttribute(ACTUAL_SPLIT_VALUE,
									contract.getValue());
							continue;
						}
						// The first lookup builds the contract-id index; a replaced id that
						// matches no row skips the netting below.
						DataSetRow replacedContract = datasGroupByContractId
								.get(replacedContractId);
						if (replacedContract != null) {
							BigDecimal replacedValue = BigDecimal.valueOf(
									replacedContract.getValue());
							BigDecimal thisValue = BigDecimal.valueOf(
									contract.getValue());
							// The quota row's value is netted into the replaced row: replaced 100
							// and quota -30 give 70 to the replaced row; replaced 20 and quota -50
							// give -30, so the replaced row demands 0 and the available energy
							// rises by 30.
							BigDecimal splitEng = replacedValue.add(thisValue);
							if (splitEng.doubleValue() > 0) {

								replacedContract.setAttribute(ACTUAL_SPLIT_VALUE,
										splitEng.toString());
							} else {
								replacedContract.setAttribute(ACTUAL_SPLIT_VALUE, ZERO);
								availableSettleNetEng.setEng(availableSettleNetEng.getEng().subtract( splitEng));
							}
							contract.setAttribute(ACTUAL_SPLIT_VALUE, ZERO);
						}

						continue;
					} else {
						contract.setAttribute(ACTUAL_SPLIT_VALUE,
								contract.getValue());
					}
				} else {
					// Stepping i back after the removal makes the loop read the row that slid into
					// slot i.
					group.remove(i);
					i--;
					continue;
				}
			}
		}

	}

	/**
	 * Walks the priority lists in order with a local remainder read once from
	 * availableSettleNetEng and never written back; one-row lists and larger lists take different
	 * paths, and empty lists are skipped. Once the remainder is zero or below, later lists fall
	 * into the branches that zero, keep or set negative values.
	 */
	public void splitValueByPriority(
			AvailableSettleNetEng availableSettleNetEng, GroupByPriority groups) {

		List<List<DataSetRow>> groupList = groups.getGroup();
		BigDecimal remainderSplitEng = availableSettleNetEng.getEng();
		// 按优先级遍历分组
		for (int i = 0; i < groupList.size(); i++) {
			List<DataSetRow> samePriorityData = groupList.get(i);
			if (samePriorityData.size() == 1) {
				DataSetRow data = samePriorityData.get(0);
				// 当前还有可分电量
				if (remainderSplitEng.doubleValue() > 0) {
					// 若是最后一个优先级
					if (i == groupList.size() - 1) {// 直接将剩余电量分配给当前合同记录
						// The last priority takes the whole remainder, even beyond its demand, and
						// the break ends the walk.
						data.setValue(remainderSplitEng.toString());
						break;
					} else {
						// 获取当前合同记录的实际成交电量
						Object actualSplitValueObj = data
								.getAttribute(ACTUAL_SPLIT_VALUE);
						// 若剩余电量足够当前合同记录成交
						if (remainderSplitEng.doubleValue() >= Double
								.valueOf(actualSplitValueObj == null ? ZERO
										: actualSplitValueObj.toString())) {
							// Enough energy: the demand is taken off and the row keeps its value;
							// remainder 100 and demand 60 leave 40.
							remainderSplitEng = remainderSplitEng.subtract(new BigDecimal(
									actualSplitValueObj == null ? ZERO
											: actualSplitValueObj.toString()));
							continue;
						}
						// 剩余电量不够
						else {
							// 固定分解的合同只扣减电量，不改写合同电量
							if (FIXDIVIDE.equals(data
									.getAttribute(isDivideFieldName))) {
								// A fixed row keeps its value, but its demand is still taken off,
								// so the remainder can go negative: 30 less 50 leaves -20.
								remainderSplitEng = remainderSplitEng.subtract(
										new BigDecimal(
										actualSplitValueObj == null ? ZERO
												: actualSplitValueObj.toString()));
								continue;
							} else {
								// A priority-divided row gets what is left, say 30 of a 50 demand,
								// and nothing remains for the lists after it.
								data.setValue(remainderSplitEng.toString());
								remainderSplitEng = BigDecimal.ZERO;
								continue;
							}
						}
					}
				} else {
					// 上网电量不足，若合同允许合同电量可以为负，则赋值负数
					if (ALLOWNEGATIVEVALUE.equals(data
							.getAttribute(allowNegativeValueFieldName))) {// 若允许合同为负
						// The row is set to the current remainder, which is zero or negative, and
						// the remainder is not changed.
						data.setValue(remainderSplitEng.toString());
					} else {
						if (FIXDIVIDE.equals(data
								.getAttribute(isDivideFieldName))) {
							// Here a fixed row's own value, not its actual_Split_Value, is taken
							// off, pushing the remainder further down.
							remainderSplitEng = remainderSplitEng
									.subtract(BigDecimal.valueOf(data.getValue()));
							continue;
						} else {
							data.setValue(ZERO);
							continue;
						}

					}
				}
			} else if (samePriorityData.size() > 1) {
				// First pass: fixed rows take their own value off the remainder at once, and the
				// other rows' demands are summed, so the test below sees the remainder after those
				// fixed rows.
				BigDecimal samePriorityEngSum = BigDecimal.ZERO;
				for (DataSetRow data : samePriorityData) {
					if (FIXDIVIDE.equals(data.getAttribute(isDivideFieldName))) {
						remainderSplitEng = remainderSplitEng
								.subtract(BigDecimal.valueOf(data.getValue()));
						continue;
					} else {
						Object actualSplitValueObj = data
								.getAttribute(ACTUAL_SPLIT_VALUE);
						samePriorityEngSum = samePriorityEngSum.add(new BigDecimal(
								actualSplitValueObj == null ? ZERO
										: actualSplitValueObj.toString()));
						continue;
					}
				}
				// 当前还有可分电量
				if (remainderSplitEng.doubleValue() > 0) {
					// 若剩余电量小于该优先级合同总成交电量或者已经遍历到最后一个优先级（这里是保证电量一定可以分配出去，电量相等的情况就不会进入该分支了，
					// 若相等则默认没有剩余电量了）
					if ((remainderSplitEng.doubleValue() < samePriorityEngSum.doubleValue())
							|| (i == groupList.size() - 1)) {
						// Shares are taken of this saved amount while remainderSplitEng falls with
						// each share, so a last priority-divided row receives whatever rounding
						// left.
						BigDecimal totalSplitValue = remainderSplitEng;
						// The last list with a sum of zero or below gets equal shares among its
						// priority-divided rows; if it has none of them, no row is written.
						if ((i == groupList.size() - 1)
								&& samePriorityEngSum.doubleValue() <= 0) {// 遍历到最后一个优先级且同优先级合同总电量不大于0
							// 当前优先级组中按优先级分解的合同数
							int num = 0;
							// 剩余电量按该合同数均分给优先级分解的合同
							for (DataSetRow data : samePriorityData) {
								if (DIVIDEBYPRIORITY.equals(data
										.getAttribute(isDivideFieldName))) {
									num++;
								}
							}
							if (num > 0) {
								for (int j = 0; j < samePriorityData.size(); j++) {
									DataSetRow data = samePriorityData.get(j);
									if (DIVIDEBYPRIORITY.equals(data
											.getAttribute(isDivideFieldName))) {
										if (j == samePriorityData.size() - 1) {
											data.setValue(remainderSplitEng
													.toString());
											continue;
										}
										// Each share is 1/num to 10 places times the total,
										// rounded to 3 places; for example, num 3 and 100 give
										// 33.333 twice, and the last row takes the 33.334 left.
										BigDecimal splitEng = BigDecimal.ONE
												.divide(new BigDecimal(num), 10,
														RoundingMode.HALF_UP)
												.multiply(totalSplitValue)
												.setScale(3, RoundingMode.HALF_UP);
										data.setValue(splitEng.toString());
										remainderSplitEng = remainderSplitEng
												.subtract(splitEng);
									}
								} 
							} 
						} else {// 剩余电量小于同优先级合同总电量，或最后一个优先级
							// 按照优先级分解的方式为每条合同分配电量数据，向数据集中赋值
							for (int j = 0; j < samePriorityData.size(); j++) {
								// Share = this actual split value / group sum times the total; for
								// example, 60 and 40 of 100 against a remainder of 90 give 54.000 and
								// 36.000.
								DataSetRow data = samePriorityData.get(j);
								if (DIVIDEBYPRIORITY.equals(data
										.getAttribute(isDivideFieldName))) {
									// The last row, when priority-divided, takes the whole
									// remaining balance, so the shares add up to the saved total.
									if (j == samePriorityData.size() - 1) {
										data.setValue(remainderSplitEng
												.toString());
										continue;
									}
									// 取当前合同实际成交电量
									Object actualSplitValueObj = data
											.getAttribute(ACTUAL_SPLIT_VALUE);
									// The group sum is above zero here, since it either exceeds a
									// positive remainder or, in the last list, the equal-share
									// case took a non-positive sum, so the divide below never
									// meets zero.
									BigDecimal actualCurSplitValue = new BigDecimal(
											actualSplitValueObj == null ? ZERO
													: actualSplitValueObj.toString());
									// 按优先级均分规则计算的合同分配电量
									BigDecimal splitEng = actualCurSplitValue
											.divide(samePriorityEngSum, 10,
													RoundingMode.HALF_UP)
											.multiply(totalSplitValue)
											.setScale(3, RoundingMode.HALF_UP);
									// 给当前合同实际成交电量赋值
									data.setValue(splitEng.toString());
									// 更新总剩余电量
									remainderSplitEng = remainderSplitEng
											.subtract(splitEng);
								}
							}
						}
						// Later lists start from zero and fall into the non-positive branch,
						// whatever rounding may have left.
						remainderSplitEng = BigDecimal.ZERO;
					} else {// 剩余电量足够该优先级全部成交，扣减后继续下一优先级
						// Remainder 100 against a sum of 80 leaves 20 for the next list, and these
						// rows keep their values.
						remainderSplitEng = remainderSplitEng
								.subtract(samePriorityEngSum);
					}
				} else {// 当前可分电量已经为0，则同一优先级中的其他合同（可分合同）电量都为0
					// Fixed rows are untouched; priority-divided rows are set to zero, except that
					// in the last list a row allowed to go negative takes the remainder.
					for (DataSetRow data : samePriorityData) {
						if (DIVIDEBYPRIORITY.equals(data
								.getAttribute(isDivideFieldName))) {
							// 若是最后一个优先级组
							if (i == groupList.size() - 1
									&& ALLOWNEGATIVEVALUE.equals(data
											.getAttribute(allowNegativeValueFieldName))) {// 合同允许电量为负，则在最后一级设置为实际负值
								data.setValue(remainderSplitEng.toString());
								continue;
							}
							data.setValue(ZERO);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles net energy of zero or below. It returns true when it has settled the
	 * rows, and false for positive energy. It runs before rows lacking a divide type or priority
	 * are removed.
	 */
	private boolean handleNetEnergyAtOrBelowZero(BigDecimal totalNetEnergy,
			GroupByPriority groups) {
		// step1.若电厂当前的上网电量大于0，则不需要处理电量持平为0的情况
		if (totalNetEnergy.doubleValue() > 0) {
			return false;
		} else {
			// 获取结算成分对应的分组数组
			List<List<DataSetRow>> decomsList = groups.getGroup();
			// Maps each replaced contract id, or "-1" where the id is null or blank after
			// trimming, to the summed values of the quota rows pointing at it; two unassigned
			// quota rows of -10 and -5 give -15 under "-1".
			Map<String, Double> replacedContract = new HashMap<>();
			// 按被替代合同ID累计发电权合同电量，未指定被替代合同的记为-1
			for (List<DataSetRow> group : decomsList) {
				for (DataSetRow contract : group) {
					if (QUOTA.equals(contract.getAttribute(isQuotaFieldName))) {// 若是发电权交易类型
						Object replacedContractId = contract
								.getAttribute(replacedContractFieldName);
						replacedContractId = (replacedContractId == null || ""
								.equals(replacedContractId.toString().trim())) ? "-1"
								: replacedContractId;
						Double otherContractReplacedValue = replacedContract
								.get(replacedContractId);
						otherContractReplacedValue = otherContractReplacedValue == null ? 0.0D
								: otherContractReplacedValue;
						Double thisContractValue = contract.getValue();
						replacedContract.put(replacedContractId.toString(),
								otherContractReplacedValue + thisContractValue);
					}
				}
			}
			// 一：没有发电权合同，除固定分解的合同外全部设为0
			if (replacedContract.size() < 1) {
				for (List<DataSetRow> group : decomsList) {
					for (DataSetRow contract : group) {
						if (!FIXDIVIDE.equals(contract
								.getAttribute(isDivideFieldName))) {
							contract.setValue(ZERO);
						}
					}
				}
				return true;
			}
			// 二：存在发电权合同，被替代的合同设为被替代电量的负值，
			// 其它非发电权且非固定分解的合同设为0
			else {
				for (List<DataSetRow> group : decomsList) {
					for (DataSetRow contract : group) {
						// A row whose own contract id is a key gets the negated sum: quota rows
						// totalling -30 against it give it 30.
						if (replacedContract.containsKey(contract
								.getAttribute(contractIdFieldName))) {
							contract.setValue(String.valueOf(-replacedContract
									.get(contract
											.getAttribute(contractIdFieldName))));
						} else {
							if (!QUOTA.equals(contract
									.getAttribute(isQuotaFieldName))
									&& !FIXDIVIDE.equals(contract
											.getAttribute(isDivideFieldName))) {
								contract.setValue(ZERO);
							}
						}
					}
				}
				
				// Quota energy with no replaced id is spread over the last priority list in equal
				// shares rounded to 3 places, overwriting what this method wrote there: -10 over 3
				// rows gives -3.333, -3.333 and -3.334 for the last row.
				if ( replacedContract.containsKey("-1") ) {
					List<DataSetRow> remainGroup = decomsList.get(decomsList.size() - 1);
					BigDecimal totalValue = BigDecimal.valueOf( replacedContract.get("-1"));
					BigDecimal scale= BigDecimal.ONE.divide(new BigDecimal(remainGroup.size()), 10, RoundingMode.HALF_UP);
						BigDecimal remainValue =totalValue;
					
					for (int i = 0; i < remainGroup.size(); i++) {
						if (i==remainGroup.size()-1) {
							remainGroup.get(i).setValue(remainValue.toString());
							continue;
						}
						BigDecimal value = totalValue.multiply( scale).setScale(3, RoundingMode.HALF_UP);
						remainGroup.get(i).setValue(value.toString());
						remainValue = remainValue.subtract(value);
					}

				}

				return true;
			}

		}

	}

	/**
	 * A null or empty dataset returns false quietly. A missing field name throws, and the error
	 * reaches the caller of baseEnergyCal.
	 */
	private boolean checkRequiredCondition(List<DataSetRow> decoms,
			String isQuotaFieldName, String roleFieldName,
			String isDivideFieldName, String allowNegativeValueFieldName,
			String priorityValueFieldName, String contractIdFieldName,
			String replacedContractFieldName) {

		// 校验是否有结算成分数据集
		if (decoms == null || decoms.size() < 1) {
			return false;
		}
		if (isQuotaFieldName == null) {
			throw new RuntimeException("缺少是否发电权'isQuotaFieldName'参数");
		}
		if (roleFieldName == null) {
			throw new RuntimeException("缺少角色'roleFieldName'参数");
		}
		if (isDivideFieldName == null) {
			throw new RuntimeException("缺少分解方式'isDivideFieldName'参数");
		}
		if (allowNegativeValueFieldName == null) {
			throw new RuntimeException("缺少是否为负值'allowNegativeValueFieldName'参数");
		}
		if (priorityValueFieldName == null) {
			throw new RuntimeException("缺少优先级'priorityValueFieldName'参数");
		}
		if (contractIdFieldName == null) {
			throw new RuntimeException("缺少合同ID'contractIdFieldName'参数");
		}
		if (replacedContractFieldName == null) {
			throw new RuntimeException("缺少替代合同'replacedContractFieldName'参数");
		}
		// The index is filled at its first lookup, after the names below are set, so it keys rows
		// by this call's contract id attribute.
		datasGroupByContractId = new DatasGroupByContractId(decoms);

		this.isQuotaFieldName = isQuotaFieldName;
		this.roleFieldName = roleFieldName;
		this.isDivideFieldName = isDivideFieldName;
		this.allowNegativeValueFieldName = allowNegativeValueFieldName;
		this.priorityValueFieldName = priorityValueFieldName;
		this.contractIdFieldName = contractIdFieldName;
		this.replacedContractFieldName = replacedContractFieldName;
		return true;
	}

	/**
	 * Lazy contract-id-to-row index over the whole dataset; when rows share a contract id, only
	 * the later one stays in the map.
	 */
	private class DatasGroupByContractId {
		private Map<String, DataSetRow> contractIdIndex = null;
		private List<DataSetRow> datas;

		public DatasGroupByContractId(List<DataSetRow> datas) {
			this.datas = datas;
		}

		public DataSetRow get(String contractId) {
			if (contractIdIndex == null && datas != null && datas.size() > 0) {
				contractIdIndex = new HashMap<String, DataSetRow>();
				for (DataSetRow row : datas) {
					contractIdIndex.put(
							row.getAttribute(contractIdFieldName),
							row);
					row.setValue(row.getValue());
				}
			}
			return contractIdIndex.get(contractId);
		}
	}

	/**
	 * Mutable holder, so that preHandleActualValue can raise the available energy before
	 * splitValueByPriority reads it once.
	 */
	private class AvailableSettleNetEng {
		private BigDecimal eng;

		public AvailableSettleNetEng() {
			this.eng = BigDecimal.ZERO;
		}

		public AvailableSettleNetEng(double eng) {
			this.eng = BigDecimal.valueOf(eng);
		}

		public BigDecimal getEng() {
			return eng;
		}

		public void setEng(BigDecimal eng) {
			this.eng = eng;
		}

	}
}
