/*
 * Joins a room over HTTP in two stages: an access-info request that turns a conference number into
 * a webcast id, then a login POST carrying credentials and a role number. initWithGensee copies
 * the credentials into fields and picks which stage to start with. Responses arrive in Response
 * callbacks and go to the anonymous AbsRtHandler built in the Context constructor, which parses
 * the JSON into entities and reports failures through onErr. Attendee, host and panelist logins
 * can chain into one another unless the only-flags stop them. A successful login ends in
 * onLoginFinish, which attaches the user data and calls the subclass's onLoginEnd.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.report.ReportInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.upload.LogProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsRoomSite extends AbsRtAction {

	/**
	 * URL templates: the scheme from GenseeConfig.getScheme() is prefixed, the first %s takes the
	 * domain and the second takes serviceType.getValue().
	 */
	private String accessAddr = "%s/%s/site/accessInfo";
	private String loginAddr = "%s/%s/site/loginInfo";
	/**
	 * Used in place of loginAddr whenever GenseeConfig.thirdCertificationAuth is true, in both
	 * login paths.
	 */
	private String loginAddrEnhanced = "%s/%s/site/loginInfoEnhanced";
	/**
	 * Must be set before any request is built, because accessInfo and both login paths call
	 * getValue() on it to format the URL and to check for the training type.
	 */
	private ServiceType serviceType;
	/**域名 请参考开发指南*/
	String domain = "";
	/**会议号 请参考开发指南*/
	String number = "";
	/**
	 * userId
	 */
	private long userId = -1;
	/**
	 * loginAccount
	 */
	private String userName = "";
	/**
	 * Sent URL-encoded as the watchword parameter of the login body.
	 */
	private String watchWord = "";
	/**
	 * password of login account
	 */
	private String password = "";
	/**
	 * only valid and use in this situation:
	 * user use login name and pwd to join conf
	 * default use login name
	 */
	private String nickName = "";
	/**扩展用户数据 请参考开发指南*/
	private String userData = "";
	/**单点登录密钥 请参考开发指南*/
	private String k = "";
	/**
	 * When true, a failed attendee login is reported through onErr instead of being retried as
	 * host; in the one-step path it selects role 7 or 8.
	 */
	private boolean bAttendeeOnly = false;
	/**
	 * When true, login starts with the host role, and a host failure is reported instead of
	 * falling back to panelist.
	 */
	private boolean bHostJoinOnly = false;
	//添加一个判断是不是助理的变量
	private boolean isPannistOnly = false;

	/**
	 * Hands a null handler to the superclass and then installs its own handler. It also replaces
	 * the static GenseeLog.reportInfo, so each instance built this way overwrites the shared
	 * report info.
	 */
	public AbsRoomSite(Context context) {
		super(null);
		GenseeLog.reportInfo = new ReportInfo(context);
		mHttpHandler = new AbsRtHandler(context) {

			@Override
			protected AccessResEntity onAccessInfoRes(String result) {
				// A body that cannot be converted to JSON ends in onErr(-1) and a null return.
				JSONObject json = AbsHandler.converToJson(result);
				if (null != json) {
					int res = AbsHandler.getJsonInt(json, "result");

					if (1 == res) {
						AccessResEntity entity = new AccessResEntity();
						boolean isSupportMobile = true;
						// On a box the ipad flag is ignored. Otherwise mobile counts as supported
						// only when the key is absent or equals "true" in any case, and an
						// unsupported room ends in error 18.
						if (!isBox && json.has("ipad")) {
							String ipad = AbsHandler.getJsonString(json, "ipad");
							isSupportMobile = "true".equalsIgnoreCase(ipad);
						}

						if (isSupportMobile) {
							String webcastId = AbsHandler.getJsonString(json,
									"webcastId");
							String loginTag = AbsHandler.getJsonString(json,
									"login");
							String watchword = AbsHandler.getJsonString(json,
									"watchword");
							String subject = AbsHandler.getJsonString(json,
									"subject");
							// Defaults to "false" when the key is missing; a value of "1" gives
							// error 7 and no entity.
							String webOnly = "false";
							if (json.has("webonly")) {
								webOnly = AbsHandler.getJsonString(json,
										"webonly");
							}

							long startTime = AbsHandler
									.getJsonLong(json, "startTime");
							boolean bLiveEnable = false;
							if (json.has("liveEnable")) {
								String liveenable = AbsHandler.getJsonString(json, "liveEnable");
								bLiveEnable = "true".equalsIgnoreCase(liveenable);
							}

							entity.setWebcastId(webcastId);
							entity.setLoginTag(loginTag);
							entity.setWatchword(watchword);
							entity.setSubject(subject);
							entity.setResult(res + "");
							entity.setWebOnly(webOnly);
							entity.setStartTime(startTime);
							entity.setLiveEnable(bLiveEnable);

							if ("1".equals(webOnly))
								onErr(7);
							else
								return entity;
						} else
							onErr(18);
					} else {
						// Server results other than 1 are mapped before reporting: 0 stays 0, 3
						// becomes 8, and any other value passes through, e.g. result 5 gives
						// onErr(5).
						if (0 == res) {
							onErr(0);
						} else if (3 == res) {
							onErr(8);
						} else
							onErr(res);
					}
				} else
					onErr(-1);

				// A null return tells accessInfo's callback not to go on to onAccessResult.
				return null;
			}

			@Override
			protected AccessResEntity onAccessUrlInfoRes(String result) {
				// Returns null for every input, so nothing is parsed on this path.
				return null;
			}

			// Result 1 fills in the whole entity and result 10 returns an entity holding only the
			// result, which callers turn into -108. Any other result, or an empty or unparsable body
			// (error -1), returns null and calls onErr only when needSendErr is true.
			@Override
			protected LoginResEntity onLoginInfoRes(String result, boolean needSendErr) {
				LoginResEntity entity = null;

				JSONObject json = AbsHandler.converToJson(result);
				if (null != json) {
					int res = AbsHandler.getJsonInt(json, "result");
					JSONArray arr;
					if (1 == res) {

						entity = new LoginResEntity();
						entity.setResult(res + "");
						entity.setSiteId(AbsHandler.getJsonLong(json, "siteId"));
						entity.setUserId(AbsHandler.getJsonLong(json, "userId"));
						entity.setWebcastId(AbsHandler.getJsonString(json,
								"webcastId"));
						entity.setWebcastSubject(AbsHandler.getJsonString(json,
								"webcastSubject"));
						entity.setServicetype(AbsHandler.getJsonString(json,
								"servicetype"));
						entity.setIpowner(AbsHandler.getJsonString(json,
								"ipowner"));
						entity.setConfpassword(AbsHandler.getJsonString(json,
								"confpassword"));
						entity.setResponsetype(AbsHandler.getJsonString(json,
								"responsetype"));
						entity.setJoinType(AbsHandler.getJsonString(json,
								"joinType"));
						entity.setNickName(AbsHandler.getJsonString(json,
								"nickName"));
						entity.setMainIdcCode(AbsHandler.getJsonString(json,
								"mainIdcCode"));
						entity.setAlbServer(AbsHandler.getJsonString(json,
								"ablServer"));
						entity.setWebUrl(AbsHandler.getJsonString(json,
								"webUrl"));
						if (json.has("clientApi"))
							entity.setClientApi(AbsHandler.getJsonString(json,
									"clientApi"));
						entity.setIsNeedVisitALB(AbsHandler.getJsonString(json,
								"isNeedVisitALB"));
						entity.setChoosePriorNetwork(AbsHandler.getJsonString(
								json, "choosePriorNetwork"));
						entity.setIpLibEnabled(AbsHandler.getJsonString(json,
								"ipLibEnabled"));
						entity.setGcDomain(AbsHandler.getJsonString(json,
								"gcDomain"));
						entity.setGcPort(AbsHandler.getJsonString(json,
								"gcPort"));
						// The ping list comes from the JSON array under the key "array".
						arr = AbsHandler.getArray(json, "array");
						entity.setPingArray(AbsHandler.getPingArray(arr));
						entity.setSiteId(AbsHandler.getJsonLong(json, "siteId"));
						entity.setUserId(AbsHandler.getJsonLong(json, "userId"));
						entity.setWebcastId(AbsHandler.getJsonString(json,
								"webcastId"));
						entity.setWebcastSubject(AbsHandler.getJsonString(json,
								"webcastSubject"));
						entity.setServicetype(AbsHandler.getJsonString(json,
								"servicetype"));
						entity.setIpowner(AbsHandler.getJsonString(json,
								"ipowner"));
						entity.setConfpassword(AbsHandler.getJsonString(json,
								"confpassword"));
						entity.setResponsetype(AbsHandler.getJsonString(json,
								"responsetype"));
						entity.setJoinType(AbsHandler.getJsonString(json,
								"joinType"));
						entity.setNickName(AbsHandler.getJsonString(json,
								"nickName"));
						entity.setMainIdcCode(AbsHandler.getJsonString(json,
								"mainIdcCode"));
						entity.setAlbServer(AbsHandler.getJsonString(json,
								"ablServer"));
						entity.setIsNeedVisitALB(AbsHandler.getJsonString(json,
								"isNeedVisitALB"));
						entity.setIpLibEnabled(AbsHandler.getJsonString(json,
								"ipLibEnabled"));
						entity.setGcDomain(AbsHandler.getJsonString(json,
								"gcDomain"));
						entity.setGcPort(AbsHandler.getJsonString(json,
								"gcPort"));
						arr = AbsHandler.getArray(json, "array");
						entity.setPingArray(AbsHandler.getPingArray(arr));
						// The nested "mainIDC" object is parsed into the same entity by
						// AbsHandler.parseMainIDC.
						AbsHandler.parseMainIDC(entity,
								AbsHandler.getJSONObj(json, "mainIDC"));
						entity.setHttpMode(AbsHandler.getJsonBool(json,
								"httpMode"));
						entity.setRole(AbsHandler.getJsonInt(json, "role"));
						
						entity.setPayNotifyUrl(AbsHandler.getJsonString(json, "payNotifyUrl"));
						entity.setWxPaySupport(AbsHandler.getJsonBool(json, "wxPaySupport"));
						entity.setAliPaySupport(AbsHandler.getJsonBool(json, "aliPaySupport"));
						entity.setBarrageEnabled(AbsHandler.getJsonBool(json, "barrageEnabled"));
						entity.setUploadCtrlServerUrl(AbsHandler.getJsonString(
								json, "uploadCtrlServerUrl"));
						entity.setAudioCodec(AbsHandler.getJsonString(json, "audioCoding"));
					} else if (res == 10) {
						entity = new LoginResEntity();
						entity.setResult(res + "");
					} else {
						if (needSendErr) {
							onErr(res);
						}
					}
				} else if (needSendErr) {
					onErr(-1);
				}
				return entity;
			}

			@Override
			protected void onError(int err, String desc) {
				// Only the code is forwarded; the description is dropped.
				onErr(err);
			}

			@Override
			protected void onLoginFinish(Object obj) {
				// The report info and log properties are updated only when logging is initialised
				// and reportInfo exists. For a null entity they get an empty name and webcast id
				// and zero ids.
				LoginResEntity loginResEntity = (LoginResEntity) obj;
				if (GenseeLog.isInited()) {
					if (null != GenseeLog.reportInfo) {
						GenseeLog.reportInfo.setLoginEntityInfo(loginResEntity);
						String name = "";
						String webcastID = "";
						long userId = 0;
						long siteId = 0;
						if (null != loginResEntity) {
							name = loginResEntity.getNickName();
							webcastID = loginResEntity.getWebcastId();
							userId = loginResEntity.getUserId();
							siteId = loginResEntity.getSiteId();
						}
						// Uses the Context captured by the enclosing constructor.
						LogProperty.getIns().setProperty(context, name,
								webcastID, userId, siteId, null);
					}

				}
				// The user data comes from the field set by initWithGensee, not from the server
				// response.
				loginResEntity.setUserData(userData);
				onLoginEnd(loginResEntity);
			}
		};
	}

	public boolean isbAttendeeOnly() {
		return bAttendeeOnly;
	}

	public void setbAttendeeOnly(boolean bAttendeeOnly) {
		this.bAttendeeOnly = bAttendeeOnly;
	}

	public boolean isHostJoinOnly() {
		return bHostJoinOnly;
	}

	public void setHostJoinOnly(boolean bHostJoinOnly) {
		this.bHostJoinOnly = bHostJoinOnly;
	}

	public boolean isPannistOnly() {
		return isPannistOnly;
	}

	public void setPannistOnly(boolean isPannistOnly) {
		this.isPannistOnly = isPannistOnly;
	}

	/**
	 * Uses the caller's handler and leaves GenseeLog.reportInfo untouched.
	 */
	public AbsRoomSite(AbsRtHandler handler) {
		super(handler);
	}

	/**
	 * A null or invalid InitParam gives onErr(-107). A null login account or nick name becomes "".
	 * Two-step mode, or mode without third-party auth, starts with access info when a number is
	 * given, or logs in directly with the live id; if both are empty no request is sent. Otherwise
	 * a single one-step login is sent.
	 */
	public void initWithGensee(InitParam initParam) {
		if (null != initParam && initParam.isValid()) {
			// initLog here ignores its Context argument, so null is harmless.
			initLog(null);
			userId = initParam.getUserId();
			userName = initParam.getLoginAccount();
			userName = null == userName ? "" : userName;
			password = initParam.getLoginPwd();
			nickName = initParam.getNickName();
			nickName = null == nickName ? "" : nickName;
			watchWord = initParam.getJoinPwd();
			domain = initParam.getDomain();
			number = initParam.getNumber();
			serviceType = initParam.getServiceType();
			userData = initParam.getUserData();
			k = initParam.getK();
			String liveId = initParam.getLiveId();

			if (GenseeConfig.isTwoStep || !GenseeConfig.thirdCertificationAuth) {
				if (!StringUtil.isEmpty(number)) {
					accessInfo(domain, number);
				} else if (!StringUtil.isEmpty(liveId)) {
					login(domain, userName, password, nickName, watchWord,
							liveId, initParam.getK());
				}
			} else {
				loginOneStep(domain, number, userName, password, nickName,
						watchWord, liveId, initParam.getK());
			}
		} else {
			onErr(-107);
		}
	}

	/**
	 * With no 3G or Wi-Fi it reports -104. It sends one request whose role is fixed in advance,
	 * and it has no fallback to another role.
	 */
	private void loginOneStep(String domain, String number,
			final String userName, final String password, String nickName,
			final String watchWord, String liveId, String k) {
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
		} else {
			String addr = String.format(GenseeConfig.getScheme()
					+ (GenseeConfig.thirdCertificationAuth ? loginAddrEnhanced
							: loginAddr), domain, serviceType.getValue());
			String loginName = StringUtil.urlEncode(userName);
			String nick = StringUtil.urlEncode(nickName);
			k = StringUtil.urlEncode(k);
			// An empty nick name falls back to the encoded login account.
			if (StringUtil.isEmpty(nick))
				nick = loginName;
			// without a live id the conference number is used instead
			boolean isEntryByCode = false;
			if (StringUtil.isEmpty(liveId)) {
				liveId = number;
				isEntryByCode = true;
			} 
			String content = "login="
					+ loginName
					+ "&password="
					+ StringUtil.urlEncode(password)
					+ "&watchword="
					+ StringUtil.urlEncode(watchWord)
					+ "&webcastId="
					+ liveId
					+ "&nickName="
					+ nick
					+ "&k="
					+ k
					+ "&entryByCode=" + isEntryByCode + "&role=";
			// Precedence is attendee-only, then host-only, then panelist-only. Attendee-only gives
			// "7" for training and "8" otherwise, host-only gives "3", panelist-only gives "4",
			// and with no flag the role parameter is left empty.
			String append = isbAttendeeOnly() ? ServiceType.TRAINING.getValue()
					.equals(serviceType.getValue()) ? "7" : "8"
					: (isHostJoinOnly() ? "3" : isPannistOnly() ? "4" : "");
			doPostRequest(addr,
					content + append,
					new Response() {
						@Override
						public void onRes(String obj) {
							LoginResEntity resEntity = mHttpHandler
									.onLoginInfoRes(obj, true);
							if (null != resEntity) {
								// Result 10 from onLoginInfoRes is reported as -108.
								if ("10".equals(resEntity.getResult()))
									onErr(-108);
								else {
									int role = resEntity.getRole();
									// A training login that the server answers with role 8 is
									// rejected with -108.
									if (8 == role
											&& ServiceType.TRAINING
													.getValue()
													.equals(serviceType
															.getValue()))
										onErr(-108);
									else {
										// map the server role to the local role
										int roleRes = role;
										// Server role 3 becomes local 7 and 7 becomes 8; 8 and 4
										// stay as they are, and any other role passes through
										// unchanged.
										switch (role) {
										case 3:
											roleRes = 7;
											break;
										case 8:
											roleRes = 8;
											break;
										case 7:
											roleRes = 8;
											break;
										case 4:
											roleRes = 4;
											break;
										}
										resEntity.setRole(roleRes);
										// The user id is checked before onLoginFinish so that the
										// reported entity carries the checked id.
										onVerifyUserId(resEntity);
										mHttpHandler.onLoginFinish(resEntity);
									}
								}
							}
						}

						@Override
						public void onConnectError(int err, String desc) {
							mHttpHandler.onError(err, desc);
						}
					});
		}
	}

	/**
	 * 现用 initWithGensee()此接口
	 *
	 * @param domain       厂商域名 请参考开发指南
	 * @param number       会议号 请参考开发指南
	 * @param loginAccount user account
	 * @param loginPwd     password of login account
	 * @param nickName     nick name, only valid and use in this situation: user use login
	 *                     name and pwd to join conf
	 * @param joinPwd      the password of join the conference
	 * @param serviceType  会议类型 请参考开发指南
	 */
	@Deprecated
	public void initWithGensee(String domain, String number,
			String loginAccount, String loginPwd, String nickName,
			String joinPwd, ServiceType serviceType) {
		// Passes userId -1, so the server's id goes through onVerifyUserId against the default.
		accessInfo(domain, number, -1, loginAccount, loginPwd, nickName,
				joinPwd, serviceType);
	}

	/**
	 * 获取会议签名信息
	 */
	protected void accessInfo(String domain, String number, long userId,
			String userName, String pwd, String nickName, String watchWord,
			ServiceType serviceType) {

		// These fields are what login(AccessResEntity) reads once the access-info response
		// succeeds.
		this.userId = userId;
		this.userName = null == userName ? "" : userName;
		this.password = pwd;
		this.nickName = nickName;
		this.watchWord = watchWord;
		this.domain = domain;
		this.number = number;
		this.serviceType = serviceType;
		accessInfo(domain, number);
	}

	/**
	 * Reports -104 when there is no network. The number and domain are posted as they are, without
	 * URL encoding. A parsed entity goes to onAccessResult, whose default starts the login.
	 */
	protected void accessInfo(String domain, String number) {
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
		} else {
			String addr = String.format(GenseeConfig.getScheme()
					+ accessAddr, domain, serviceType.getValue());
			doPostRequest(addr,
					"number=" + number + "&domain=" + domain,
					new Response() {

						@Override
						public void onRes(String obj) {
							AccessResEntity entity = mHttpHandler
									.onAccessInfoRes(obj);
							if (null != entity)
								onAccessResult(entity);
						}

						@Override
						public void onConnectError(int err, String desc) {
							mHttpHandler.onError(err, desc);
						}
					});
		}
	}

	/**
	 * Takes the credentials from InitParam rather than the stored fields, and only the webcast id
	 * from the access entity.
	 */
	protected void login(AccessResEntity entity, InitParam initParam) {
		login(initParam.getDomain(), initParam.getLoginAccount(), initParam.getLoginPwd(),
				initParam.getNickName(), initParam.getJoinPwd(),
				entity.getWebcastId(), initParam.getK());
	}

	/**
	 * Reads the stored fields, so initWithGensee or the accessInfo overload must have filled them
	 * first.
	 */
	private void login(AccessResEntity entity) {
		login(domain, userName, password, nickName, watchWord, entity.getWebcastId(), k);
	}

	protected void login(String domain, final String userName,
			final String password, String nickName, final String watchWord,
			String webcastId, String k) {
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
		} else {
			String addr = String.format(GenseeConfig.getScheme()
					+ (GenseeConfig.thirdCertificationAuth ? loginAddrEnhanced
							: loginAddr), domain,serviceType.getValue());
			String loginName = StringUtil.urlEncode(userName);
			// The nick name is encoded before the empty check, so an empty nick name falls back to
			// the login account.
			nickName = StringUtil.urlEncode(nickName);
			String nick = StringUtil.isEmpty(nickName) ? loginName : nickName;
			k = StringUtil.urlEncode(k);
			// The body ends with "&role=" so that loginHost, loginAttendee and loginPanelist can each
			// append their role number.
			String content = "login=" + loginName + "&password="
					+ StringUtil.urlEncode(password) + "&watchword="
					+ StringUtil.urlEncode(watchWord) + "&webcastId="
					+ webcastId + "&nickName=" + nick + "&k=" + k + "&role=";

			// A host-only join goes straight to the host role. Any other join starts as attendee
			// and may chain to host and then panelist.
			if (bHostJoinOnly) {
				loginHost(addr, content);
			} else {
				loginAttendee(addr, content);
			}
		}
	}

	/**
	 * Posts role 3. Server errors reach onErr only when host-only, because otherwise a null result
	 * moves on to the panelist attempt. A success is always stored as local role 7, whatever role
	 * the server returns.
	 */
	private void loginHost(final String addr, final String content) {
		int role = 3;
		doPostRequest(addr, content + role, new Response() {
			@Override
			public void onRes(String obj) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(obj,
						bHostJoinOnly);
				// role 3:host, 8:attendee
				if (null != resEntity) {
					if ("10".equals(resEntity.getResult()))
						onErr(-108);
					else {
						int roleRes = 7;
						resEntity.setRole(roleRes);
						onVerifyUserId(resEntity);
						mHttpHandler.onLoginFinish(resEntity);
					}
				} else if (!bHostJoinOnly) {
					loginPanelist(addr, content);
				}
			}

			@Override
			public void onConnectError(int err, String desc) {
				mHttpHandler.onError(err, desc);
			}
		});
	}


	/**
	 * 助理登录
	 */
	private void loginPanelist(final String addr, final String content) {
		// Last step of the chain, so server errors are always reported; a success is stored as
		// role 4.
		int role = 4;
		doPostRequest(addr, content + role, new Response() {
			@Override
			public void onRes(String obj) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(obj,
						true);
				if (null != resEntity) {
					if ("10".equals(resEntity.getResult()))
						onErr(-108);
					else {
						int roleRes = 4;
						resEntity.setRole(roleRes);
						onVerifyUserId(resEntity);
						mHttpHandler.onLoginFinish(resEntity);
					}
				}
			}

			@Override
			public void onConnectError(int err, String desc) {
				mHttpHandler.onError(err, desc);
			}
		});
	}

	/**
	 * Posts role 8, or 7 for training. Errors are reported only when attendee-only; otherwise a
	 * failure retries as host with the same body. With no flag set, the order is attendee, then
	 * host, then panelist. A success is always stored as role 8.
	 */
	private void loginAttendee(final String addr, final String content) {
		int role = 8;
		if (ServiceType.TRAINING.getValue().equals(serviceType.getValue()))
			role = 7;
		doPostRequest(addr, content + role, new Response() {
			@Override
			public void onRes(String obj) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(obj,
						bAttendeeOnly);
				if (null != resEntity) {
					if ("10".equals(resEntity.getResult()))
						onErr(-108);
					else {
						int roleRes = 8;
						resEntity.setRole(roleRes);
						onVerifyUserId(resEntity);
						mHttpHandler.onLoginFinish(resEntity);
					}
				} else if (!bAttendeeOnly) {
					loginHost(addr, content);
				}
			}

			@Override
			public void onConnectError(int err, String desc) {
				mHttpHandler.onError(err, desc);
			}
		});
	}

	private void onVerifyUserId(LoginResEntity entity) {
		// Passes the local id (-1 unless set) and the server's id to AbsHandler.verifyUserId and
		// stores what it returns.
		entity.setUserId(AbsHandler.verifyUserId(userId, entity.getUserId()));
	}

	/**
	 * The default starts the login with the stored fields and always returns false. A subclass can
	 * override it to change what follows access info.
	 */
	protected boolean onAccessResult(AccessResEntity entity) {
		if (null != entity)
			login(entity);

		return false;
	}

	/**
	 * Receives local negative codes (-1, -104, -107, -108) and server result codes, the latter
	 * after the access-info mapping.
	 */
	protected abstract void onErr(int err);

	protected abstract void onLoginEnd(LoginResEntity entry);

	protected void initLog(Context context) {
		GenseeLog.initLog();
	}

	/**
	 * Forwarded to the handler, where it turns off the ipad support check in the access-info
	 * parsing.
	 */
	public void setBox(boolean isBox) {
		mHttpHandler.setBox(isBox);
	}
}
