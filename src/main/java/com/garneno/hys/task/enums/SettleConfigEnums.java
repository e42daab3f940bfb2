/*
 * Groups the code/label enums used by settlement and third-party bill handling. Each enum pairs a
 * code with a display label, and most offer a static getCode lookup that scans values() and
 * returns the first constant whose code matches, or null when none does. BillTypeEnum works the
 * other way round: it looks a code up by its label and can list every label. The lookups react to
 * a null argument in different ways, so callers should check for null before calling.
 */
package com.garneno.hys.task.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Enums nested in an interface are implicitly public and static, so callers reach them as
 * SettleConfigEnums.SettleChannelEnum and so on.
 */
public interface SettleConfigEnums {
	/**
	 * 业务渠道枚举
	 */
	enum SettleChannelEnum {
		MT("210003", "美团"),
		ELM("210005", "饿了么");

		public String name;
		public String code;

		SettleChannelEnum(String code, String name) {
			this.name = name;
			this.code = code;
		}

		/**
		 * Linear scan that calls code.equals, so a null argument throws NullPointerException
		 * rather than returning null; an unlisted code such as "210004" returns null.
		 */
		public static SettleChannelEnum getCode(String code) {
			for (SettleChannelEnum status : SettleChannelEnum.values()) {
				if (code.equals(status.code)) {
					return status;
				}
			}
			return null;
		}
	}
	/**
	 * 商户类型
	 */
	enum MerchantTypeEnum {
		JM(1, "加盟"),
		SF(2, "三方"),
		ZY(3, "自营");

		public String name;
		public int code;

		MerchantTypeEnum(int code, String name) {
			this.name = name;
			this.code = code;
		}

		/**
		 * Primitive int comparison, e.g. getCode(2) returns SF and getCode(4) returns null.
		 */
		public static MerchantTypeEnum getCode(int code) {
			for (MerchantTypeEnum status : MerchantTypeEnum.values()) {
				if (code == status.code) {
					return status;
				}
			}
			return null;
		}
	}

	/**
	 * 商户状态
	 */
	enum MerchantStatusEnum {
		/**
		 * Here JM has code 0 and SF code 1, which is unrelated to MerchantTypeEnum's JM=1 and SF=2
		 * even though the names are shared; the third argument is kept in note.
		 */
		JM(0, "未合作", "结束合作"),
		SF(1, "合作中", "开启合作");

		public int code;
		public String name;
		public String note;

		MerchantStatusEnum(int code, String name, String note) {
			this.code = code;
			this.name = name;
			this.note = note;
		}

		public static MerchantStatusEnum getCode(int code) {
			for (MerchantStatusEnum status : MerchantStatusEnum.values()) {
				if (code == status.code) {
					return status;
				}
			}
			return null;
		}

	}

	/**
	 * 结算类型
	 */
	enum SettleTypeEnum {
		O2OSettle(1, "O2O结算"),
		AdvancePay(2, "预付款");

		public int code;
		public String name;

		SettleTypeEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public static SettleTypeEnum getCode(int code) {
			for (SettleTypeEnum status : SettleTypeEnum.values()) {
				if (code == status.code) {
					return status;
				}
			}
			return null;
		}
	}

	/**
	 * 是否参与补贴
	 */
	enum DiscountStatusEnum {

		/**
		 * Code 1 is declared before code 0, so values() order differs from numeric code order.
		 */
		PartDiscount(1, "参与"),
		UnPartDiscount(0, "不参与");

		public int code;
		public String name;

		DiscountStatusEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public static DiscountStatusEnum getCode(int code) {
			for (DiscountStatusEnum status : DiscountStatusEnum.values()) {
				if (code == status.code) {
					return status;
				}
			}
			return null;
		}
	}

	/**
	 * 结算方式
	 */
	enum SettleMethodEnum {
		/**
		 * NOT_SPECIFIED uses -1 so it cannot clash with the real methods coded 0 to 2.
		 */
		NOT_SPECIFIED(-1, "未指定方式"),
		SYSTEM(0, "系统结算"),
		ARTIFICIAL(1, "人工结算"),
		SPLIT(2, "拆分结算");

		/**
		 * Boxed Integer filled from the int constructor argument, so the field is never null for a
		 * declared constant.
		 */
		public Integer code;
		public String name;

		SettleMethodEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		/**
		 * Matches on numeric value through Integer.compareTo, not on reference; a null argument
		 * throws NullPointerException.
		 */
		public static SettleMethodEnum getCode(Integer code) {
			for (SettleMethodEnum enumType : SettleMethodEnum.values()) {
				if (enumType.code.compareTo(code) == 0) {
					return enumType;
				}
			}
			return null;
		}
	}

	/**
	 * 回款状态
	 */
	enum ReceiptStatusEnum {
		PENDING_PROCESSING(1, "待处理"),
		ARTIFICIAL_SETTLE(2, "人工结算"),
		ENTERED_SETTLE(3, "已进入结算环节");

		public Integer code;
		public String name;

		ReceiptStatusEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public static ReceiptStatusEnum getCode(Integer code) {
			for (ReceiptStatusEnum enumType : ReceiptStatusEnum.values()) {
				if (enumType.code.compareTo(code) == 0) {
					return enumType;
				}
			}
			return null;
		}
	}

	/**
	 * 回款单状态
	 */
	enum ReceiptBillStatusEnum {
		/**
		 * -1 marks a bill not yet checked, kept apart from 0, which means checked and found
		 * inconsistent.
		 */
		TO_BE_VERIFIED(-1, "待核对"),
		VERIFIED_INCONSISTENT(0, "核对不一致"),
		VERIFIED_CONSISTENT(1, "核对一致");

		public Integer code;
		public String name;

		ReceiptBillStatusEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public static ReceiptBillStatusEnum getCode(Integer code) {
			for (ReceiptBillStatusEnum enumType : ReceiptBillStatusEnum.values()) {
				if (enumType.code.compareTo(code) == 0) {
					return enumType;
				}
			}
			return null;
		}
	}

	/**
	 * 账单明细结算状态
	 */
	enum BillDetailSettleStatusEnum {
		/**
		 * Codes run 0 to 5 in declaration order; FdConvertUtil gives each new bill detail
		 * TO_BE_RECONCILED (0).
		 */
		TO_BE_RECONCILED(0, "待对账"),
		RETURN_MONEY_CHECH_INCONSISTENT(1, "回款核对不一致"),
		TO_BE_ADJUSTED(2, "待调账"),
		TO_BE_SETTLED(3, "待结算"),
		HAD_SETTLED(4, "已结算"),
		OFFLINE_SETTLE(5, "线下处理");

		public Integer code;
		public String name;

		BillDetailSettleStatusEnum(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public static BillDetailSettleStatusEnum getCode(Integer code) {
			for (BillDetailSettleStatusEnum enumType : BillDetailSettleStatusEnum.values()) {
				if (enumType.code.compareTo(code) == 0) {
					return enumType;
				}
			}
			return null;
		}
	}

	/**
	 * 三方平台账单类型
	 */
	enum BillTypeEnum {
		RETURN_FEE(1, "退费"),
		TRANSACTION_REFUND(2, "交易退款"),
		CHARGE(3, "收费"),
		ONLINE_PAY(4, "在线支付");

		/**
		 * Unlike the other enums here, these fields are final.
		 */
		public final Integer code;
		public final String desc;

		BillTypeEnum(Integer code, String desc) {
			this.code = code;
			this.desc = desc;
		}

		/**
		 * Reverse lookup from label to code, e.g. "收费" returns 3; an unknown or null name returns
		 * null because desc.equals(null) is false.
		 */
		public static Integer getByName(String name) {
			for (BillTypeEnum enumType : BillTypeEnum.values()) {
				if (enumType.desc.equals(name)) {
					return enumType.code;
				}
			}
			return null;
		}

		/**
		 * Builds a new list of the four labels in declaration order on each call.
		 */
		public static List<String> getNames() {
			List<String> names = new ArrayList<>();
			for (BillTypeEnum value : BillTypeEnum.values()) {
				names.add(value.desc);
			}
			return names;
		}
	}
}
