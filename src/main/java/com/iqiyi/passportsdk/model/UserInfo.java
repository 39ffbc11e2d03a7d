/*
 * Holds the signed-in user's state: login status, the last-used account details, a copy of the
 * server login response with its VIP records, and a map of bound social accounts. Each Parcelable
 * type writes its fields in a fixed order, and its Parcel constructor reads them back in that same
 * order. UserInfo nests LoginResponse, which nests the Vip, SportVip, TennisVip and FunVip objects
 * and a list of VipListBean. The copy constructors work level by level and put new nested objects
 * in place of shared ones, so a copy can change without touching its source.
 */
package com.iqiyi.passportsdk.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserInfo implements Parcelable{
	
	/**
	 * A new UserInfo starts as LOGOUT. After unparceling the status can be null, but only if null
	 * was written.
	 */
	private USER_STATUS userStatus = USER_STATUS.LOGOUT;
	/**
	 * 持久化数据版本号
	 */
	private int dbDataVersion;
	
	private String mLastAreaCode;
	private String mLastUserPhoneNum;
	private String mLastUserEmail;
	private String mLastUname;
	private String mLastIcon;
	private String mAuth;

	/**
	 * Stays null after the no-arg constructor until setLoginResponse is called. The copy
	 * constructor never leaves it null.
	 */
	private LoginResponse mLoginResponse;
	
	private int currentDayDownloadCount;
	/**
	 * Public and mutable. The copy constructor copies it entry by entry, while writeToParcel sends
	 * the whole map as one serialized object.
	 */
	public HashMap<String, SNSBindInfo> mBindMap = new HashMap<String, SNSBindInfo>();
	
	public UserInfo(){

	}
	
	/**
	 * When the source is null, only an empty LoginResponse is set, so the status stays LOGOUT, the
	 * strings stay null and the counters stay 0.
	 */
	public UserInfo(UserInfo userInfo){
		if( userInfo == null ){
			setLoginResponse(new LoginResponse());
			return;
		}

		dbDataVersion = userInfo.dbDataVersion;

		mLastAreaCode = userInfo.mLastAreaCode;
		mLastUserPhoneNum = userInfo.mLastUserPhoneNum;
		mLastUserEmail = userInfo.mLastUserEmail;
		mLastUname = userInfo.mLastUname;
		mLastIcon =userInfo.mLastIcon;
		mAuth = userInfo.mAuth;

		userStatus = userInfo.userStatus;

		// new LoginResponse(null) returns an instance that keeps its field defaults. Either way
		// the copy gets its own LoginResponse and does not share the source's.
		mLoginResponse = new LoginResponse(userInfo.mLoginResponse);
		currentDayDownloadCount = userInfo.currentDayDownloadCount;

		if (userInfo.mBindMap != null) {
			for (String key:userInfo.mBindMap.keySet()) {
				// Each value is wrapped in a new SNSBindInfo, so later edits to an entry in the
				// source map do not reach this map's entries.
				mBindMap.put(key, new SNSBindInfo(userInfo.mBindMap.get(key)));
			}
		}
	}

	/**
	 * Reads in the exact order writeToParcel writes: the version int, then area code, phone,
	 * email, uname, icon and auth strings, then status, login response, download count and bind
	 * map. Changing only one side shifts every later read.
	 */
	protected UserInfo(Parcel in) {
		dbDataVersion = in.readInt();
		
		mLastAreaCode = in.readString();
		mLastUserPhoneNum = in.readString();
		mLastUserEmail = in.readString();

		mLastUname = in.readString();
		mLastIcon = in.readString();
		mAuth = in.readString();

		// -1 marks a null status
		int tmpUserStatus = in.readInt();
		// The int is an ordinal into USER_STATUS, so 1 comes back as LOGIN. Reordering or
		// inserting enum constants would change what already-written values map back to.
		userStatus = tmpUserStatus == -1 ? null : USER_STATUS.values()[tmpUserStatus];

		// The class loader of LoginResponse lets the framework find its CREATOR. A null written on
		// the other side reads back as null here.
		mLoginResponse = in.readParcelable(LoginResponse.class.getClassLoader());
		currentDayDownloadCount = in.readInt();
		// Replaces the map made by the field initializer with whatever writeSerializable stored,
		// which is null if a null map was written.
		mBindMap = (HashMap<String, SNSBindInfo>) in.readSerializable();
	}

	/**
	 * The Android Parcelable machinery finds UserInfo through this static field. It delegates to
	 * the Parcel constructor.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};


	public void setUserStatus(USER_STATUS status){
		this.userStatus = status;
	}
	
	public USER_STATUS getUserStatus(){
		return userStatus;
	}
	
	/**
	 * The account name is kept in mLastUname, which is the name toString prints.
	 */
	public String getUserAccount(){
		return mLastUname;
	}
	
	public void setUserAccount(String account){
		this.mLastUname = account;
	}
	
	public String getUserPhoneNum(){
		return mLastUserPhoneNum;
	}
	
	public void setUserPhoneNum(String phoneNum){
		this.mLastUserPhoneNum = phoneNum;
	}
	
	public String getUserEmail(){
		return mLastUserEmail;
	}
	
	public void setUserEmail(String email){
		this.mLastUserEmail = email;
	}
	

	public String getLastIcon() {
		return mLastIcon;
	}

	public void setLastIcon(String mLastIcon) {
		this.mLastIcon = mLastIcon;
	}

	public String getAreaCode(){
		return mLastAreaCode;
	}
	
	public void setAreaCode(String code){
		this.mLastAreaCode = code;
	}
	
	public void setAuth(String auth){
		this.mAuth = auth;
	}

	/**
	 * Returns the separately stored mAuth. Nothing in this class keeps it in step with
	 * cookie_qencry inside mLoginResponse.
	 */
	public String getAuth() {
		return mAuth;
	}
	
	/**
	 * 从登录信息中拿到cookie_qencry，没有则返回空串
	 */
	public String getAuthFromLoginResponse(){
		// Both the response and its cookie are checked, so callers never get null from this
		// method.
		if( mLoginResponse != null && mLoginResponse.cookie_qencry != null){
			return mLoginResponse.cookie_qencry;
		} else {
			return "";
		}
	}

	public int getDbDataVersion() {
		return dbDataVersion;
	}

	public void setDbDataVersion(int dbDataVersion) {
		this.dbDataVersion = dbDataVersion;
	}

	public LoginResponse getLoginResponse() {
		return mLoginResponse;
	}

	/**
	 * Stores the given reference without copying it, so later changes to that object show through
	 * here.
	 */
	public void setLoginResponse(LoginResponse mLoginResponse) {
		this.mLoginResponse = mLoginResponse;
	}
	
	public int getCurrentDayDownloadCount() {
		return currentDayDownloadCount;
	}

	public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
		this.currentDayDownloadCount = currentDayDownloadCount;
	}

	@Override
	public String toString() {
		// Only the account name, status, login response and download count are included. Phone,
		// email, area code, auth and the bind map are left out.
		return "UserInfo ["
				+ "mLastUname=" + mLastUname + ", "
				+ "userStatus="+userStatus + ", "
				+ "mLoginResponse=" + mLoginResponse + ", "
				+ "currentDayDownloadCount=" + currentDayDownloadCount + "]";
	}

	/**
	 * The write order here is the contract the Parcel constructor depends on, so any new field
	 * must be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbDataVersion);

		dest.writeString(mLastAreaCode);
		dest.writeString(mLastUserPhoneNum);
		dest.writeString(mLastUserEmail);

		dest.writeString(mLastUname);
		dest.writeString(mLastIcon);
		dest.writeString(mAuth);

		// A null status is written as -1 and any other status as its ordinal, 0 to 3, matching the
		// decode in the Parcel constructor.
		dest.writeInt(userStatus == null ? -1 : userStatus.ordinal());

		// The caller's flags are passed on to the nested LoginResponse.
		dest.writeParcelable(mLoginResponse, flags);
		dest.writeInt(currentDayDownloadCount);
		// The map travels through Java serialization as a single object, so every SNSBindInfo
		// value must be Serializable for the write to succeed.
		dest.writeSerializable(mBindMap);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The ordinals of these constants are the parceled form of userStatus, so their order matters
	 * to data already written.
	 */
	public enum USER_STATUS {
		LOGOUT, LOGIN, LOGOUT_FROMUSER, LOGOUT_LOGOUT
	} 
	
	/**
	 * 用户登录信息
	 */
	public static class LoginResponse implements Parcelable {
		/**
		 * Fresh instances start from these field defaults. The copy constructor keeps them when
		 * its argument is null.
		 */
		public String code = "A00000";
		public String token = "";
		public String newdevice_phone = "";
		public String newdevice_area_code = "";
        public boolean newDeviceBindPhone = false;
		public boolean need_up_msg = false;
		public boolean recommend_qrcode = false;

		public String master_device = "";
		public String msg = "";// 登录的错误提示文字
		public int isNeedCode;
		public int insecure_account;
		/**
		 * uid and encUid are private and reached only through their setters and getters. The other
		 * fields are public.
		 */
		private String uid;
		public String uname;
		public String cookie_qencry = "";
		public Vip vip;
		public TennisVip tennisVip;
		public FunVip funVip;
		public SportVip sportVip;
		/**
		 * CopyOnWriteArrayList lets one thread iterate while another adds items, without a
		 * ConcurrentModificationException. The Parcel constructor fills this list created by the
		 * initializer.
		 */
		public List<VipListBean> mVipList = new CopyOnWriteArrayList<>();

		public String loginState;

		public String phone;
		public String area_code;
		public int ugcLiveRecord = 0;
		public String icon;
		public String email;

		public String accountType = "0";
		
		public String privilege_content;
		public String choose_content;
		public String accept_notice;
		public String bind_type;
		public String birthday;
		public String level_info;
		public String self_intro;
		public String city;
		public String cover;
		public String province;
		public String personal_url;
		public String gender;
		public String edu;
		public String industry;
		public String signature;
		public String access_token;
		public String work;
		public String real_name;
		public String presentVipCode;
		public String presentVipMsg;
		public String activated;
		
		public int imgtype;
		public String ptid;
		public String agenttype;
		public String pendantInfo;
		public long jointime;
		public boolean isDegrade;
		public String sportAuthCookie;
		public String sportUid;
		public String extInfo;
		private String encUid;

		public LoginResponse() {
		}
		
		/**
		 * A null argument returns at once and leaves every field at its initializer default, for
		 * example code "A00000" and empty token and cookie strings.
		 */
		public LoginResponse(LoginResponse loginResponse) {
			if(loginResponse==null)
				return;
			code = loginResponse.code;
			token = loginResponse.token;
			newdevice_phone = loginResponse.newdevice_phone;
			newdevice_area_code = loginResponse.newdevice_area_code;
			newDeviceBindPhone = loginResponse.newDeviceBindPhone;
			need_up_msg = loginResponse.need_up_msg;
			recommend_qrcode = loginResponse.recommend_qrcode;
			master_device = loginResponse.master_device;
			msg = loginResponse.msg;
			isNeedCode = loginResponse.isNeedCode;
			insecure_account = loginResponse.insecure_account;
			uid = loginResponse.uid;
			uname = loginResponse.uname;
			cookie_qencry = loginResponse.cookie_qencry;
			// Each VIP copy constructor returns an empty object when given null. A copied response
			// therefore has non-null vip, tennisVip, funVip and sportVip even when the source's
			// were null; their fields are then all null.
			vip = new Vip(loginResponse.vip);
			tennisVip = new TennisVip(loginResponse.tennisVip);
			funVip = new FunVip(loginResponse.funVip);
			sportVip = new SportVip(loginResponse.sportVip);
			if (loginResponse.mVipList!=null) {
				if (mVipList==null) {
					mVipList = new CopyOnWriteArrayList<>();
				}
				// Each entry is copied with the VipListBean copy constructor and appended to this
				// instance's list, which starts empty.
				for (VipListBean listBean : loginResponse.mVipList) {
					mVipList.add(new VipListBean(listBean));
				}
			}
			loginState = loginResponse.loginState;
			phone = loginResponse.phone;
			area_code = loginResponse.area_code;
			ugcLiveRecord = loginResponse.ugcLiveRecord;
			icon = loginResponse.icon;
			email = loginResponse.email;
			accountType = loginResponse.accountType;
			
			privilege_content = loginResponse.privilege_content;
			choose_content = loginResponse.choose_content;
			accept_notice = loginResponse.accept_notice;
			bind_type = loginResponse.bind_type;
			birthday = loginResponse.birthday;
			level_info = loginResponse.level_info;
			self_intro = loginResponse.self_intro;
			city = loginResponse.city;
			cover = loginResponse.cover;
			province = loginResponse.province;
			personal_url = loginResponse.personal_url;
			gender = loginResponse.gender;
			edu = loginResponse.edu;
			industry = loginResponse.industry;
			signature = loginResponse.signature;
			access_token = loginResponse.access_token;
			work = loginResponse.work;
			real_name = loginResponse.real_name;
			presentVipCode = loginResponse.presentVipCode;
			presentVipMsg = loginResponse.presentVipMsg;
			activated = loginResponse.activated;
			imgtype = loginResponse.imgtype;
			ptid = loginResponse.ptid;
			agenttype = loginResponse.agenttype;
			pendantInfo = loginResponse.pendantInfo;
			jointime = loginResponse.jointime;
			isDegrade = loginResponse.isDegrade;
			sportAuthCookie = loginResponse.sportAuthCookie;
			sportUid = loginResponse.sportUid;
			extInfo = loginResponse.extInfo;
			encUid = loginResponse.encUid;
		}
		
		public void setUserId(String id) {
			this.uid = id;
		}

		public String getUserId() {
			return this.uid;
		}

        public void setEncUid(String encUid) {
            this.encUid = encUid;
        }

        public String getEncUid() {
            return encUid;
        }

		@Override
		public String toString() {
			return "LoginResponse ["
					+ "uid=" + uid + ", "
					+ "uname=" + uname + ", "
					+ "cookie_qencry=" + cookie_qencry + ", "
					+ "vip=" + vip + ", "
					+ "accountType=" + accountType + ", "
					+ "tennisVip=" + tennisVip + ", "
					+ "funVip=" + funVip + ", "
					+ "sportVip= " + sportVip +"]";
		}
		
		@Override
		public int describeContents() {			
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must match the Parcel constructor below, one for one.
			dest.writeString(code);
			dest.writeString(token);
			dest.writeString(newdevice_phone);
			dest.writeString(newdevice_area_code);
			// The three booleans go out as single bytes, 1 for true and 0 for false. The reader
			// turns any nonzero byte back into true.
			dest.writeByte((byte) (newDeviceBindPhone ? 1 : 0));
			dest.writeByte((byte) (need_up_msg ? 1 : 0));
			dest.writeByte((byte) (recommend_qrcode ? 1 : 0));
			dest.writeString(master_device);
			dest.writeString(msg);
			dest.writeInt(isNeedCode);
			dest.writeInt(insecure_account);
			dest.writeString(uid);
			dest.writeString(uname);
			dest.writeString(cookie_qencry);
			// The nested VIP objects are written with flags 0 rather than the caller's flags. A
			// null is written as a null marker and reads back as null.
			dest.writeParcelable(vip, 0);
			dest.writeParcelable(tennisVip, 0);
			dest.writeParcelable(funVip, 0);
			dest.writeParcelable(sportVip, 0);

			// writeTypedList writes the element count and then calls each VipListBean's own
			// writeToParcel. The reader pairs this with VipListBean.CREATOR.
			dest.writeTypedList(mVipList);
			dest.writeString(loginState);
			dest.writeString(phone);
			dest.writeString(area_code);
			dest.writeString(icon);
			dest.writeString(email);
			dest.writeString(accountType);
			
			dest.writeString(privilege_content);
			dest.writeString(choose_content);
			dest.writeString(accept_notice);
			dest.writeString(bind_type);
			dest.writeString(birthday);
			dest.writeString(level_info);
			dest.writeString(self_intro);
			dest.writeString(city);
			dest.writeString(cover);
			dest.writeString(province);
			dest.writeString(personal_url);
			dest.writeString(gender);
			dest.writeString(edu);
			dest.writeString(industry);
			dest.writeString(signature);
			dest.writeString(access_token);
			dest.writeString(work);
			dest.writeString(real_name);
			dest.writeString(presentVipCode);
			dest.writeString(presentVipMsg);
			dest.writeString(activated);
			dest.writeInt(imgtype);
			dest.writeString(ptid);

			dest.writeString(agenttype);
			dest.writeString(pendantInfo);
			dest.writeLong(jointime);
			dest.writeInt(isDegrade ? 1 : 0);
			
			dest.writeString(sportAuthCookie);
			dest.writeString(sportUid);
			dest.writeString(extInfo);
			dest.writeString(encUid);
		}
		/**
		 * Field initializers run before this body, so mVipList already holds an empty list when
		 * readTypedList fills it.
		 */
		protected LoginResponse(Parcel in) {
			code = in.readString();
			token = in.readString();
			newdevice_phone = in.readString();
			newdevice_area_code = in.readString();
			newDeviceBindPhone = in.readByte() != 0;
			need_up_msg = in.readByte() != 0;
            recommend_qrcode = in.readByte() != 0;

			master_device = in.readString();
			msg = in.readString();
			isNeedCode = in.readInt();
			insecure_account = in.readInt();
			uid = in.readString();
			uname = in.readString();
			cookie_qencry = in.readString();
			// Each nested VIP type is read with its own class loader so the framework can find
			// that type's CREATOR.
			vip = in.readParcelable(Vip.class.getClassLoader());
			tennisVip = in.readParcelable(TennisVip.class.getClassLoader());
			funVip = in.readParcelable(FunVip.class.getClassLoader());
			sportVip = in.readParcelable(SportVip.class.getClassLoader());
			// Rebuilds the list from the count and elements written by writeTypedList, creating
			// each element with VipListBean.CREATOR.
			in.readTypedList(mVipList, VipListBean.CREATOR);
			loginState = in.readString();
			phone = in.readString();
			area_code = in.readString();
			icon= in.readString();
			email= in.readString();
			accountType = in.readString();
			
			privilege_content = in.readString();
			choose_content = in.readString();
			accept_notice = in.readString();
			bind_type = in.readString();
			birthday = in.readString();
			level_info = in.readString();
			self_intro = in.readString();
			city = in.readString();
			cover = in.readString();
			province = in.readString();
			personal_url = in.readString();
			gender = in.readString();
			edu = in.readString();
			industry = in.readString();
			signature = in.readString();
			access_token = in.readString();
			work = in.readString();
			real_name = in.readString();
			presentVipCode = in.readString();
			presentVipMsg = in.readString();
			activated = in.readString();
			imgtype = in.readInt();
			ptid = in.readString();
			agenttype = in.readString();
			pendantInfo = in.readString();
			jointime = in.readLong();

			isDegrade = in.readByte() != 0;
			sportAuthCookie = in.readString();
			sportUid = in.readString();
			
			extInfo = in.readString();
			encUid = in.readString();
		}
		/**
		 * The Android Parcelable machinery finds LoginResponse through this static field.
		 * UserInfo's Parcel constructor reaches it through readParcelable.
		 */
		public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
			@Override
			public LoginResponse createFromParcel(Parcel in) {
				return new LoginResponse(in);
			}

			@Override
			public LoginResponse[] newArray(int size) {
				return new LoginResponse[size];
			}
		};
	}

	// ----------------------------------------- For vipInfo Begin -----------------------------------------
	public static class BaseVip {
		/**
		 * These are the VIP fields shared by all subclasses. Each subclass decides for itself
		 * which of them it copies and parcels.
		 */
		public String code;
		public String msg;
		public String level;
		public String status;
		public String pay_type;
		public String name;
		public String v_type;
		public String type;
		public String deadline;
		public String channel;
		public String autoRenew;
		public String paidSign;
		public String yearExpire;
		public String superScript;
		public long longestDeadline;
		public String surplus;

		/**
		 * Subclasses override this hook so toString labels its output with their own type name.
		 */
		protected String getVipName() {
			return "BaseVip";
		}

		@Override
		public String toString() {
			// Prints through getVipName, so a Vip comes out as "Vip [code=..., ...]". The output
			// includes paidSign, yearExpire and longestDeadline even for types that do not parcel
			// them.
			return getVipName() + " ["
					+ "code=" + code + ", "
					+ "msg=" + msg + ", "
					+ "level=" + level + ", "
					+ "status=" + status + ", "
					+ "pay_type=" + pay_type + ", "
					+ "name=" + name + ", "
					+ "v_type=" + v_type + ", "
					+ "type=" + type + ", "
					+ "deadline=" + deadline + ", "
					+ "channel=" + channel + ", "
					+ "autoRenew=" + autoRenew + "，"
					+ "paidSign=" + paidSign + ", "
					+ "yearExpire=" + yearExpire + ", "
					+ "longestDeadline=" + longestDeadline + "]";
		}
	}

	/**
	 * Vip's copy constructor and parcel round trip both carry only twelve string fields. paidSign,
	 * yearExpire, superScript and longestDeadline come out as null or 0 after either one.
	 */
	public static class Vip extends BaseVip implements Parcelable {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(level);
			dest.writeString(status);
			dest.writeString(pay_type);
			dest.writeString(name);
			dest.writeString(v_type);
			dest.writeString(type);
			dest.writeString(deadline);
			dest.writeString(channel);
			// In Vip, surplus comes after channel, and the reader uses the same order. The sibling
			// VIP classes put channel last, so the parcel layouts of the VIP classes are not
			// interchangeable.
			dest.writeString(surplus);
			dest.writeString(autoRenew);
		}

		public Vip() {
			super();
		}

		/**
		 * A null source gives a Vip with every field null. LoginResponse's copy constructor relies
		 * on this when its source has no vip.
		 */
		public Vip(Vip vip) {
			if (vip == null) {
				return;
			}
			code = vip.code;
			msg = vip.msg;
			level = vip.level;
			status = vip.status;
			pay_type = vip.pay_type;
			name = vip.name;
			v_type = vip.v_type;
			type = vip.type;
			deadline = vip.deadline;
			channel = vip.channel;
			surplus = vip.surplus;
			autoRenew = vip.autoRenew;
		}

		/**
		 * Reads the twelve strings in the order writeToParcel writes them, ending with surplus and
		 * then autoRenew.
		 */
		protected Vip(Parcel in) {
			code = in.readString();
			msg = in.readString();
			level = in.readString();
			status = in.readString();
			pay_type = in.readString();
			name = in.readString();
			v_type = in.readString();
			type = in.readString();
			deadline = in.readString();
			channel = in.readString();
			surplus = in.readString();
			autoRenew = in.readString();
		}

		@Override
		protected String getVipName() {
			return "Vip";
		}

		public static final Parcelable.Creator<Vip> CREATOR = new Parcelable.Creator<Vip>() {
			@Override
			public Vip createFromParcel(Parcel source) {
				return new Vip(source);
			}

			@Override
			public Vip[] newArray(int size) {
				return new Vip[size];
			}
		};
	}

	/**
	 * SportVip carries the same twelve fields as Vip but writes surplus, autoRenew and then
	 * channel at the end.
	 */
	public static class SportVip extends BaseVip implements Parcelable {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(level);
			dest.writeString(status);
			dest.writeString(pay_type);
			dest.writeString(name);
			dest.writeString(v_type);
			dest.writeString(type);
			dest.writeString(deadline);
			dest.writeString(surplus);
			dest.writeString(autoRenew);
			dest.writeString(channel);
		}

		public SportVip() {
			super();
		}

		/**
		 * A null source leaves every field null, the same as Vip.
		 */
		public SportVip(SportVip vip) {
			if (vip == null) {
				return;
			}
			code = vip.code;
			msg = vip.msg;
			level = vip.level;
			status = vip.status;
			pay_type = vip.pay_type;
			name = vip.name;
			v_type = vip.v_type;
			type = vip.type;
			deadline = vip.deadline;
			channel = vip.channel;
			surplus = vip.surplus;
			autoRenew = vip.autoRenew;
		}

		/**
		 * The read order matches SportVip.writeToParcel, with channel as the last field.
		 */
		protected SportVip(Parcel in) {
			code = in.readString();
			msg = in.readString();
			level = in.readString();
			status = in.readString();
			pay_type = in.readString();
			name = in.readString();
			v_type = in.readString();
			type = in.readString();
			deadline = in.readString();
			surplus = in.readString();
			autoRenew = in.readString();
			channel = in.readString();
		}

		@Override
		protected String getVipName() {
			return "SportVip";
		}

		public static final Parcelable.Creator<SportVip> CREATOR = new Parcelable.Creator<SportVip>() {
			@Override
			public SportVip createFromParcel(Parcel source) {
				return new SportVip(source);
			}

			@Override
			public SportVip[] newArray(int size) {
				return new SportVip[size];
			}
		};
	}

	/**
	 * TennisVip uses the same field set and parcel order as SportVip, and the same rule for a null
	 * copy source.
	 */
	public static class TennisVip extends BaseVip implements Parcelable {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(level);
			dest.writeString(status);
			dest.writeString(pay_type);
			dest.writeString(name);
			dest.writeString(v_type);
			dest.writeString(type);
			dest.writeString(deadline);
			dest.writeString(surplus);
			dest.writeString(autoRenew);
			dest.writeString(channel);
		}

		public TennisVip() {
			super();
		}

		public TennisVip(TennisVip vip) {
			if (vip == null) {
				return;
			}
			code = vip.code;
			msg = vip.msg;
			level = vip.level;
			status = vip.status;
			pay_type = vip.pay_type;
			name = vip.name;
			v_type = vip.v_type;
			type = vip.type;
			deadline = vip.deadline;
			channel = vip.channel;
			surplus = vip.surplus;
			autoRenew = vip.autoRenew;
		}

		/**
		 * The read order matches TennisVip.writeToParcel, with channel as the last field.
		 */
		protected TennisVip(Parcel in) {
			code = in.readString();
			msg = in.readString();
			level = in.readString();
			status = in.readString();
			pay_type = in.readString();
			name = in.readString();
			v_type = in.readString();
			type = in.readString();
			deadline = in.readString();
			surplus = in.readString();
			autoRenew = in.readString();
			channel = in.readString();
		}

		@Override
		protected String getVipName() {
			return "TennisVip";
		}

		public static final Parcelable.Creator<TennisVip> CREATOR = new Parcelable.Creator<TennisVip>() {
			@Override
			public TennisVip createFromParcel(Parcel source) {
				return new TennisVip(source);
			}

			@Override
			public TennisVip[] newArray(int size) {
				return new TennisVip[size];
			}
		};
	}

	/**
	 * FunVip uses the same field set and parcel order as SportVip, and the same rule for a null
	 * copy source.
	 */
	public static class FunVip extends BaseVip implements Parcelable {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(level);
			dest.writeString(status);
			dest.writeString(pay_type);
			dest.writeString(name);
			dest.writeString(v_type);
			dest.writeString(type);
			dest.writeString(deadline);
			dest.writeString(surplus);
			dest.writeString(autoRenew);
			dest.writeString(channel);
		}

		public FunVip() {
			super();
		}

		public FunVip(FunVip vip) {
			if (vip == null) {
				return;
			}
			code = vip.code;
			msg = vip.msg;
			level = vip.level;
			status = vip.status;
			pay_type = vip.pay_type;
			name = vip.name;
			v_type = vip.v_type;
			type = vip.type;
			deadline = vip.deadline;
			channel = vip.channel;
			surplus = vip.surplus;
			autoRenew = vip.autoRenew;
		}

		/**
		 * The read order matches FunVip.writeToParcel, with channel as the last field.
		 */
		protected FunVip(Parcel in) {
			code = in.readString();
			msg = in.readString();
			level = in.readString();
			status = in.readString();
			pay_type = in.readString();
			name = in.readString();
			v_type = in.readString();
			type = in.readString();
			deadline = in.readString();
			surplus = in.readString();
			autoRenew = in.readString();
			channel = in.readString();
		}

		@Override
		protected String getVipName() {
			return "FunVip";
		}

		public static final Parcelable.Creator<FunVip> CREATOR = new Parcelable.Creator<FunVip>() {
			@Override
			public FunVip createFromParcel(Parcel source) {
				return new FunVip(source);
			}

			@Override
			public FunVip[] newArray(int size) {
				return new FunVip[size];
			}
		};
	}

	/**
	 * vip列表中的一项
	 */
	public static class VipListBean extends BaseVip implements Parcelable {
		/**
		 * Items of LoginResponse.mVipList are built with this constructor, the copy constructor,
		 * or CREATOR when unparceling.
		 */
		public VipListBean() {
			super();
		}

		/**
		 * Unlike the other VIP types, this copy also carries paidSign, yearExpire, superScript and
		 * longestDeadline.
		 */
		public VipListBean(VipListBean vip) {
			if (vip == null) {
				return;
			}
			code = vip.code;
			msg = vip.msg;
			level = vip.level;
			status = vip.status;
			pay_type = vip.pay_type;
			name = vip.name;
			v_type = vip.v_type;
			type = vip.type;
			deadline = vip.deadline;
			channel = vip.channel;
			surplus = vip.surplus;
			autoRenew = vip.autoRenew;
			paidSign = vip.paidSign;
			yearExpire = vip.yearExpire;
			superScript = vip.superScript;
			longestDeadline = vip.longestDeadline;
		}

		/**
		 * The thirteen strings are read in writer order and then longestDeadline as a long,
		 * matching writeToParcel below.
		 */
		protected VipListBean(Parcel in) {
			code = in.readString();
			msg = in.readString();
			level = in.readString();
			status = in.readString();
			pay_type = in.readString();
			v_type = in.readString();
			type = in.readString();
			deadline = in.readString();
			surplus = in.readString();
			autoRenew = in.readString();
			paidSign = in.readString();
			yearExpire = in.readString();
			superScript = in.readString();
			longestDeadline = in.readLong();
		}

		/**
		 * Must stay in step with the Parcel constructor above, ending with longestDeadline written
		 * as a long.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(level);
			dest.writeString(status);
			dest.writeString(pay_type);
			dest.writeString(v_type);
			dest.writeString(type);
			dest.writeString(deadline);
			dest.writeString(surplus);
			dest.writeString(autoRenew);
			dest.writeString(paidSign);
			dest.writeString(yearExpire);
			dest.writeString(superScript);
			dest.writeLong(longestDeadline);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		protected String getVipName() {
			return "VipListBean";
		}

		/**
		 * Two items are equal when they are the same instance, or when both are VipListBean with
		 * matching autoRenew, level, paidSign, status, pay_type, v_type, type, deadline, surplus,
		 * yearExpire, superScript and longestDeadline. code, msg, name and channel take no part.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof VipListBean) {
				VipListBean another = (VipListBean) obj;
				// java.util.Objects arrived in API level 19 (KITKAT), so this branch runs only
				// there and above. Objects.equals treats two nulls as equal.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					boolean equal = Objects.equals(autoRenew, another.autoRenew)
							&& Objects.equals(level, another.level)
							&& Objects.equals(paidSign, another.paidSign)
							&& Objects.equals(status, another.status)
							&& Objects.equals(pay_type, another.pay_type)
							&& Objects.equals(v_type, another.v_type)
							&& Objects.equals(type, another.type)
							&& Objects.equals(deadline, another.deadline)
							&& Objects.equals(surplus, another.surplus)
							&& Objects.equals(yearExpire, another.yearExpire)
							&& Objects.equals(superScript, another.superScript)
							&& longestDeadline == another.longestDeadline;
					return equal;
				}
				// Below API level 19 the result comes from a hand-written boolean expression over
				// the same twelve fields instead of Objects.equals.
				return !(this.autoRenew != another.autoRenew
						&& (this.autoRenew == null || !this.autoRenew.equals(another.autoRenew)
						|| this.level != another.level)
						&& (this.level == null || !this.level.equals(another.level) || this.paidSign != another.paidSign)
						&& (this.paidSign == null || !this.paidSign.equals(another.paidSign) || this.status != another.status)
						&& (this.status == null || !this.status.equals(another.status) || this.pay_type != another.pay_type)
						&& (this.pay_type == null || !this.pay_type.equals(another.pay_type) || this.v_type != another.v_type)
						&& (this.v_type == null || !this.v_type.equals(another.v_type) || this.type != another.type)
						&& (this.type == null || !this.type.equals(another.type) || this.deadline != another.deadline)
						&& (this.deadline == null || !this.deadline.equals(another.deadline) || this.surplus != another.surplus)
						&& (this.surplus == null || !this.surplus.equals(another.surplus) || this.yearExpire != another.yearExpire)
						&& (this.yearExpire == null || !this.yearExpire.equals(another.yearExpire) || this.superScript != another.superScript)
						&& (this.superScript == null || !this.superScript.equals(another.superScript) || this.longestDeadline != another.longestDeadline));
			} else {
				// Any object that is not a VipListBean, including null since instanceof is false
				// for null, is unequal.
				return false;
			}
		}

		/**
		 * LoginResponse's Parcel constructor passes this to readTypedList to rebuild each list
		 * item.
		 */
		public static final Parcelable.Creator<VipListBean> CREATOR = new Parcelable.Creator<VipListBean>() {
			@Override
			public VipListBean createFromParcel(Parcel source) {
				return new VipListBean(source);
			}

			@Override
			public VipListBean[] newArray(int size) {
				return new VipListBean[size];
			}
		};
	}
	// ----------------------------------------- For vipInfo End -----------------------------------------
}
