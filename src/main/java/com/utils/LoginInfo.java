/*
 * Java front of the native NewAllStreamParser library, which the static block loads once when the
 * class initialises. login drives the session: it swaps in a new parser object and destroys the
 * client handle held in the shared static ClientID. It then creates a new client for the given
 * host and port and logs in on it with the caller's parameter objects. The remaining members are
 * private static native signatures whose bodies JNI resolves from that library.
 */
package com.utils;

import android.util.Log;

import com.Player.Source.Date_Time;
import com.Player.Source.TAccepterUser;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TAlarmPushInfor;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TCustomConfig;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TDownFile;
import com.Player.Source.TDownFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TGroupInfor;
import com.Player.Source.TLoginBackParam;
import com.Player.Source.TLoginParam;
import com.Player.Source.TMp3FileInfo;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TSearchDev;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TUpMp3Info;
import com.Player.Source.TVendor;
import com.Player.Source.TVendorInfo;
import com.Player.Source.TVideoFile;
import com.Player.Source.TWifiApInfor;
import com.stream.NewAllStreamParser;

public class LoginInfo {
	/**
	 * Holds the back-param object passed to the last login; the same object is handed to the
	 * native login call.
	 */
	public TLoginBackParam myLoginBackParam;
	/**
	 * Static, so every instance shares it. Each call to login destroys the client handle it holds
	 * and keeps a newly created one.
	 */
	public static int ClientID = -1;
	/**
	 * Null until the first login; each login replaces it with a new parser.
	 */
	public com.stream.NewAllStreamParser Newstreamparser = null;
	/**
	 * Logs host and port at error level, then returns the native client handle unchanged.
	 */
	public int CreateClient(String url, int port) {
		Log.e("Url", url);
		Log.e("port", String.valueOf(port));
		return CLTCreateClient(url, port);
	}

	/**
	 * Steps run in this order: a fresh parser, the back-param reference, the previous client
	 * destroyed, a new client, then the login on that client. The native login result is returned
	 * as is.
	 */
	public int login(String url, int port, String userName, String password,
			 String UserDomain, TLoginParam loginParam,
			TLoginBackParam loginBackParam) {
		Newstreamparser = new NewAllStreamParser();
		int pmonLoginflag = -1;
		myLoginBackParam = loginBackParam;
		// Only positive handles are destroyed. On the first call ClientID is -1, so nothing is
		// freed; if create then returns 5, the next login destroys 5 before creating a new client.
		// A non-positive handle from create is still stored and is never destroyed.
		if (LoginInfo.ClientID > 0)
			CLTDestroyClient(LoginInfo.ClientID);
		LoginInfo.ClientID = CreateClient(url, port);
		// Uses the handle just created even if it is not positive, and the result is returned the
		// same way whatever its sign.
		pmonLoginflag = CLTLoginEx(LoginInfo.ClientID, userName, password,
				UserDomain, loginParam, loginBackParam);
		if (pmonLoginflag > 0) {
			return pmonLoginflag;
		} else {
			return pmonLoginflag;
		}
	}

	static {
		// Runs once at class initialisation, before any native method can be called. A missing
		// library raises UnsatisfiedLinkError and the class fails to load.
		System.loadLibrary("NewAllStreamParser");

	}

	/**
	 * Being private, these natives are reached only through this class's methods. JNI binds each
	 * by its class and method name.
	 */
	private static native int CLTCreateClient(String host, int port);

	private static native int CLTDestroyClient(int clientId);

	/**
	 * The two parameter objects are passed as references, so the native side receives the very
	 * instances that login was given.
	 */
	private static native int CLTLoginEx(int clientId,
			String userName, String password, String domain,
			TLoginParam loginParam, TLoginBackParam loginBackParam);

	private static native int CLTLogin(int paramInt,
			String paramString1, String paramString2, String paramString3);

	private static native int CLTLogout(int paramInt);

	private static native int CLTForgetPwd(int paramInt,
			String paramString);

	private static native int CLTGetPushMsg(int paramInt1, int paramInt2);

	private static native int CLTCheckGlobalPop(int paramInt,
			String paramString);

	private static native int CLTCheckDevPop(int paramInt,
			TFileListNode paramTFileListNode, String paramString);

	private static native int CLTRequestSendSecurityCode(int paramInt,
			String paramString);

	private static native int CLTRegisterAccountByNoActive(int paramInt,
			String paramString1, int paramInt2, String paramString2,
			String paramString3, String paramString4, String paramString5,
			String paramString6);

	private static native int CLTRegisterBySecurityCode(int paramInt,
			String paramString1, String paramString2, String paramString3,
			int paramInt2, String paramString4);

	private static native int CLTGetQueryMnVendor(int paramInt);

	/**
	 * Signatures of this form take an instance of the returned type as an argument, as with
	 * TVendor here and with TGroupInfor, TSearchDev and others below.
	 */
	private static native TVendor CLTGetMnVendor(int paramInt,
			TVendor paramTVendor);

	private static native int CLTDevGroupQueryDevGroupList(int paramInt);

	private static native int CLTDevGroupListRelease(int paramInt);

	private static native int CLTDevGroupListGetFirsNodetPos(int paramInt);

	private static native TGroupInfor CLTDevGroupListGetNextData(
			int paramInt, TGroupInfor paramTGroupInfor);

	private static native int CLTDevGroupAddDevGroup(int paramInt,
			String paramString1, String paramString2);

	private static native int CLTDevGroupDelDevGroup(int paramInt,
			String paramString);

	private static native int CLTGetSearchDevTable(int paramInt);

	private static native TSearchDev CLTSearchDevByIndex(
			int paramInt, TSearchDev paramTSearchDev);

	private static native int CLTStartSearchDev();

	private static native int CLTStopSearchDev(int paramInt);

	private static native TWifiApInfor CLTGetWifiApInfo(int paramInt,
			TWifiApInfor paramTWifiApInfor);

	private static native int CLTModifyDevIpaddr(int paramInt,
			String paramString1, String paramString2, String paramString3,
			String paramString4, String paramString5, String paramString6);

	/**
	 * CLTModifyDevPwd is overloaded by parameter count; JNI resolves overloaded natives through
	 * the long symbol name that appends the encoded argument types.
	 */
	private static native int CLTModifyDevPwd(int paramInt,
			String paramString1, String paramString2, String paramString3);

	private static native int CLTModifyDevPwd(int paramInt,
			String paramString1, String paramString2, String paramString3,
			String paramString4);

	private static native int CLTConnectServer(int paramInt1, int paramInt2);

	private static native int CLTDisconnectServer(int paramInt);

	private static native int CLTGetLastErrorEx(int paramInt);

	private static native String CLTGetMessage(int paramInt1, int paramInt2);

	private static native String CLTGetLastError(int paramInt);

	private static native TFileListNode CLTGetModifyNode(
			TFileListNode paramTFileListNode);

	private static native int CLTCoordinateSetDevCoor(int paramInt1,
			String paramString, int paramInt2, int paramInt3);

	private static native int CLTCoordinateDelDevCoor(int paramInt,
			String paramString);

	private static native int CLTDevListMoveFirst(int paramInt1, int paramInt2);

	private static native TFileListNode CLTDevListGetNextDevNode(
			int paramInt1, int paramInt2, TFileListNode paramTFileListNode);

	private static native String CLTQueryDevEmpowerUserId(int paramInt,
			String paramString);

	private static native int CLTEMPDevEmpower(int paramInt,
			String paramString1, String paramString2, String paramString3);

	private static native int CLTCancelDevEmpower(int paramInt,
			String paramString1, String paramString2);

	private static native int CLTQueryDevAccepterUserList(int paramInt,
			String paramString);

	private static native TAccepterUser CLTGetAccepterUserByIndex(
			int paramInt, TAccepterUser paramTAccepterUser);

	private static native int CLTReleaseDevAccepterUserList();

	private static native int CLTSendResetPasswordEmail(int paramInt,
			String paramString);

	private static native String CLTQueryRegEmail(int paramInt,
			String paramString);

	private static native int CLTModifyUserPwd(int paramInt,
			String paramString1, String paramString2, String paramString3);

	private static native TAlarmPushInfor CLTGetPushAlarmInfo(
			TAlarmPushInfor paramTAlarmPushInfor);

	/**
	 * CLTAddDevNode, CLTAddDevNodeEx and CLTAddDevNodeExEx take 9, 11 and 14 parameters
	 * respectively, and all three return a String rather than an int status.
	 */
	private static native String CLTAddDevNode(int paramInt1, TFileListNode paramTFileListNode,
											   int paramInt2, String paramString1, int paramInt3, int paramInt4,
											   String paramString2, String paramString3, int paramInt5);

	private static native String CLTAddDevNodeExEx(int paramInt, TFileListNode  paramTFileListNode,
												   int paramInt2, String paramString1, int paramInt3, int paramInt4,
												   String paramString2, String paramString3, int paramInt5,
												   String paramString4, String paramString5, int paramInt6, int paramInt7,
												   int paramInt8);

    private static native String CLTAddDevNodeEx(int paramInt1, TFileListNode paramTFileListNode,
                                                  int paramInt2, String paramString1, int paramInt3, int paramInt4,
													String paramString2, String paramString3, String paramString4,
													int paramInt5, int paramInt6);
	private static native int CLTDevListRelease(int paramInt1, int paramInt2);

	private static native int CLTDevListQuery(int paramInt1, int paramInt2);

	private static native int CLTAddP2pCloudCamera(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1,
			String paramString2, String paramString3, String paramString4,
			int paramInt2, int paramInt3);

	private static native int CLTModifyP2pCloudCamera(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1,
			String paramString2, String paramString3, String paramString4,
			int paramInt2, int paramInt3, int paramInt4);

	private static native int CLTAddDirectCamera(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1, int paramInt2,
			String paramString2, int paramInt3, String paramString3,
			String paramString4, int paramInt4, int paramInt5);

	private static native int CLTModifyDirectCamera(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1, int paramInt2,
			String paramString2, int paramInt3, String paramString3,
			String paramString4, int paramInt4, int paramInt5, int paramInt6);

	private static native int CLTAddP2pCloudDev(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1,
			String paramString2, String paramString3, String paramString4,
			int paramInt2, int paramInt3);

	private static native int CLTModifyP2pCloudDev(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1,
			String paramString2, String paramString3, String paramString4,
			int paramInt2, int paramInt3);

	private static native int CLTAddDirectDev(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1, int paramInt2,
			String paramString2, int paramInt3, String paramString3,
			String paramString4, int paramInt4, int paramInt5);

	private static native int CLTModifyDirectDev(int paramInt1,
			TFileListNode paramTFileListNode, String paramString1, int paramInt2,
			String paramString2, int paramInt3, String paramString3,
			String paramString4, int paramInt4, int paramInt5);

	private static native int CLTEnableDevDhcp(int paramInt1,
			String paramString1, String paramString2, String paramString3,
			int paramInt2);

	private static native int CLTModifyNodeName(int paramInt,
			TFileListNode paramTFileListNode, String paramString);

	private static native int CLTModifyDevName(int paramInt1,
			String paramString1, String paramString2, String paramString3);

	private static native int CLTDelDevNode(int paramInt,
			TFileListNode paramTFileListNode);

	/**
	 * Second overloads of CLTCheckDevPop and, just below, CLTCheckGlobalPop. These take an int
	 * where the earlier ones take a String, so each needs its own long JNI name.
	 */
	private static native int CLTCheckDevPop(int paramInt1,
			TFileListNode paramTFileListNode, int paramInt2);

	private static native int CLTCheckGlobalPop(int paramInt1, int paramInt2);

	private static native int CLTAlarmRecordQueryAll(int paramInt,
			String paramString);

	private static native int CLTAlarmRecordQuery(int paramInt1,
			String paramString, int paramInt2, Date_Time paramDate_Time1,
			Date_Time paramDate_Time2);

	private static native int CLTAlarmRecordRelease(int paramInt1, int paramInt2);

	private static native TAlarmPushInfor CLTAlarmRecordGetNext(
			int paramInt1, int paramInt2, TAlarmPushInfor paramTAlarmPushInfor);

	private static native int CLTModifyDevNodeInfo(int clientId,
			TFileListNode fileNodeInfo, TDevNodeInfor devNodeInfor);

	private static native TDevNodeInfor CLTQueryDevNodeInfo(int clientId,
			TFileListNode fileNodeInfo, TDevNodeInfor devNodeInfor);

	private static native int CLTARMCancelAlarm(int paramInt,
			String paramString);

	private static native int CLTARMSetAlarm(int paramInt,
			String paramString1, String paramString2);

	private static native TAlarmSetInfor CLTARMArmQueryArmInfo(int paramInt,
			String paramString, TAlarmSetInfor paramTAlarmSetInfor);

	private static native int CLTARMSetAlarmAction(int paramInt1,
			String paramString, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5, int paramInt6);

	private static native int CLTARMCancelAlarmAction(int paramInt1,
			String paramString, int paramInt2);

	private static native int CLTARMSetNotifyParam(int paramInt1,
			String paramString1, int paramInt2, String paramString2);

	private static native int CLTARMCancelNotifyParam(int paramInt1,
			String paramString1, int paramInt2, String paramString2);

	private static native int CLTAlarmRecordDelete(int paramInt,
			String paramString);

	private static native TCustomConfig ClientCltGetNextCustomConfig(
			int paramInt, TCustomConfig paramTCustomConfig);

	private static native int ClientCltGetCustomConfigTable(int paramInt1,
			int paramInt2, String paramString1, String paramString2);

	private static native TVendorInfo ClientCltGetNextCustomVendor(
			int paramInt, TVendorInfo paramTVendorInfo);

	private static native int ClientCltGetCustomVendorTable(int paramInt1,
			int paramInt2, String paramString1, String paramString2);

	private static native int CreateCamera(int paramInt,
			String paramString);

	private static native int DestroyCamera(int paramInt1, int paramInt2);

	private static native int CameraConnect(int paramInt);

	private static native int CameraGetState(int paramInt);

	private static native int CameraGetPlayState(int paramInt);

	private static native int CameraDisconnect(int paramInt);

	private static native int CameraStop(int paramInt);

	private static native int CameraPlayFile(int paramInt1, int paramInt2,
			TVideoFile paramTVideoFile);

	private static native int CameraPlayControl(int paramInt1, int paramInt2,
			int paramInt3);

	private static native int GetVideoFrameLeft(int paramInt);

	/**
	 * Both frame readers take a caller-supplied byte array plus a TSourceFrame and return a
	 * TSourceFrame; what is written into either is decided by the library.
	 */
	private static native TSourceFrame GetNextVideoFrame(int paramInt1,
			byte[] paramArrayOfByte, TSourceFrame paramTSourceFrame);

	private static native TSourceFrame GetNextAudioFrame(int paramInt1,
			byte[] paramArrayOfByte, TSourceFrame paramTSourceFrame);

	private static native TDownFile CameraStartDownFile(int paramInt,
			String paramString, TDownFile paramTDownFile);

	private static native int CameraStopDownFile(int paramInt1, int paramInt2);

	private static native int CameraGetDownPercent(int paramInt1, int paramInt2);

	private static native int CameraUploadFileData(int paramInt1, int paramInt2,
			byte[] paramArrayOfByte, int paramInt3);

	private static native TDownFrame CameraGetDownFileData(int paramInt1,
			int paramInt2, int paramInt3, byte[] paramArrayOfByte,
			TDownFrame paramTDownFrame);

	private static native int CameraCallCustomFuncQueryMp3FileList(
			int paramInt);

	private static native TMp3FileInfo CameraListQueryNextNode(int paramInt,
			TMp3FileInfo paramTMp3FileInfo);

	private static native int CameraListQueryNodeNum(int paramInt);

	private static native int CameraReleaseList(int paramInt);

	private static native int GetClientState(int paramInt);

	private static native int CameraStartGetAlarmInfo(int paramInt);

	private static native int CameraStopGetAlarmInfo(int paramInt);

	private static native TAlarmFrame CameraGetAlarmInfo(int paramInt,
			TAlarmFrame paramTAlarmFrame);

	private static native int CameraCallCustomFuncDeleteMp3File(int paramInt,
			String paramString);

	private static native int CameraListMoveFirst(int paramInt);

	private static native int CameraStartTalk(int paramInt1, int paramInt2,
			int paramInt3, int paramInt4);

	private static native int CameraSendVocData(int paramInt1, byte[] paramArrayOfByte,
			int paramInt3, int paramInt4);

	private static native int CameraStopTalk(int paramInt);

	private static native TNewVerInfo GetNewVerInfo(int paramInt1, int paramInt2,
			String paramString, TNewVerInfo paramTNewVerInfo);

	private static native TDevWifiInfor CameraGetWIFIConfig(int paramInt,
			TDevWifiInfor paramTDevWifiInfor);

	private static native int CameraSetWIFIConfig(int paramInt,
			TDevWifiInfor paramTDevWifiInfor);

	private static native int CameraSearchWifiAp(int paramInt);

	private static native int CameraCallCustomFuncStartPlayMp3File(
			int paramInt, String paramString);

	private static native int CameraGetDisconnectCause(int paramInt);

	private static native int CameraCallCustomFuncStopPlayMp3File(
			int paramInt, String paramString);

	private static native int CameraCtrlMediaStream(int paramInt1, int paramInt2, int frameRate);

	private static native int CameraPlay(int paramInt1, int paramInt2, int streamid);

	private static native int CameraPtzControl(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

	private static native int CameraCallCustomFuncCtrlVolume(int paramInt1, String paramString, int paramInt2);

	private static native TUpMp3Info CameraStartUploadMp3File(int paramInt1, String paramString, int fileSize,
			TUpMp3Info paramTUpMp3Info);

	private static native int CameraStopUploadMp3File(int paramInt1, int paramInt2);

	private static native int CameraSearchRecFile(int paramInt,
			Date_Time paramDate_Time1, Date_Time paramDate_Time2,
			int paramInt2);

	private static native TVideoFile CameraGetNextRecFile(int paramInt1,
			int paramInt2, TVideoFile paramTVideoFile);

	private static native int CameraSearchMoveFirst(int paramInt1, int paramInt2);

	private static native int CameraSearchRelease(int paramInt1, int paramInt2);
}
