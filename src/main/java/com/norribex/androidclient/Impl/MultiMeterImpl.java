/*
 * Sends multimeter readings to a server as protocol-buffer portfolios, reads back results, and
 * turns local database rows into reading objects. Queries and uploads build a portfolio with
 * MultiMeterManagers, post its bytes through PublicServer using the shared
 * NetworkService.httpClient, and parse the first quote of the reply. Bulk uploads split the
 * readings into batches of UPLOADNUM, and each accepted batch has its rows set to FlagUpdate=0
 * through DT9969DBHelper. multiUploadDatas runs those batches on a thread pool whose workers share
 * the static listMap, returnNum, returnBoolean and isFalse and lock on singLeton, and it turns
 * ConnectionThread.isAuto off while it runs.
 */
package com.norribex.androidclient.Impl;

import android.database.Cursor;
import android.util.Log;

import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.entity.Metermap;
import com.norribex.androidclient.entity.Singleton;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.services.NetworkService;
import com.norribex.androidclient.thread.ConnectionThread;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.protocolBuf.Datas.MultiMeterManager;
import com.norribex.protocolBuf.Datas.MultiMeterManagers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiMeterImpl implements MultiMeterInterface
{
	private static final String PLD_MultiMETER_0200 = "PLD_MultiMETER_0200";
	private static final String PLD_MultiMETER_0201 = "PLD_MultiMETER_0201";
	private static final String PLD_MultiMETER_0231 = "PLD_MultiMETER_0231";
	private static final String PLD_MultiMETER_0232 = "PLD_MultiMETER_0232";
	/**
	 * When the reply's return parameter equals this value, the query methods return null rather
	 * than a list.
	 */
	private static final int RETURNPARAMS = 1000;

	/**
	 * This return parameter is the one that counts as an accepted upload, and only then are rows
	 * marked FlagUpdate=0.
	 */
	public static final int UpdateFlag = 1;
	/**
	 * Largest number of readings sent in one request; it also fixes the batch boundaries used for
	 * the key lists.
	 */
	public static int UPLOADNUM = 100;
	/**
	 * Number of batches that workers have confirmed; when it reaches listMap.size(), a worker sets
	 * returnBoolean.
	 */
	public static int returnNum = 0;
	/**
	 * A worker sets this once every batch is confirmed, and multiUploadDatas polls it to know when
	 * to finish.
	 */
	public static boolean returnBoolean = false;
	public static int upCycle = 0;
	/**
	 * These four strings are the batch states stored in Metermap, and workers claim only batches
	 * that are neither UPLOADING nor UPLOADSUCCESS.
	 */
	public static String NOUPLOAD = "noUpload";
	public static String UPLOADSUCCESS = "uploadSuccess";
	public static String UPLOADFAIL = "uploadFail";
	public static String UPLOADING = "uploading";
	/**
	 * Holds the batches built by getMeterMapValue and is shared by all worker threads of
	 * multiUploadDatas.
	 */
	public static List<Metermap> listMap = null;
	public static int POOL_SIZE = 2;
	/**
	 * Shared monitor whose singBool marks a claim in progress; waiting workers are woken by
	 * notifyAll.
	 */
	public static Singleton singLeton = Singleton.getInstance();
	/**
	 * Keeps the worker loops and their retry loops running; it is cleared when all batches finish
	 * or the wait times out.
	 */
	public static boolean isFalse = true;

	@Override
	public int upMultimeterDatas(String flag,
			List<UpMultimeterDatas> upMultimeterDatas)
	{
		/**
		 * 上传数据
		 * @param flag上传的标识
		 * @param upMultimeterDatas上传数据的内容
		 * @return返回值为1或为其他值,上传成功返回为 1,上传失败则返回其他如果没有网络则返回其他
		 */
		int num = 0;
		try
		{
			if (flag != null)
			{
				PublicServer publicServer = new PublicServer();
				MultiMeterManager.Portfolio portfolio = null;

				// With an empty list the portfolio stays null, so toByteArray throws and the catch
				// returns 0.
				if (upMultimeterDatas.size() != 0)
				{
					portfolio = MultiMeterManagers.toUpMultiPortfolio(flag,
							upMultimeterDatas);
				}

				byte[] buf = portfolio.toByteArray();
				InputStream inputStream = publicServer.getPostData(
						NetworkService.httpClient, flag, buf);
				// The result is the return parameter of the reply's first quote, where 1
				// (UpdateFlag) means the data was accepted.
				num = (int) MultiMeterManager.Portfolio.parseFrom(inputStream)
						.getQuote(0).getUpMultimeterDatas().getReturnParams();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e("upDataerror", num + "");
		}
		return num;
	}

	@Override
	public List<UpMultimeterDatas> queryMultiMeterByTime(String flag,
			String userName, String time)
	{
		/**
		 * 查询数据
		 * @param flag查询标识
		 * @return查询结果
		 */
		List<UpMultimeterDatas> listUpMulti = new ArrayList<UpMultimeterDatas>();
		try
		{
			if (flag != null)
			{
				PublicServer publicServer = new PublicServer();
				MultiMeterManager.Portfolio portfolio = null;
				UpMultimeterDatas upMultimeterDatas = new UpMultimeterDatas();

				// Unless both userName and time are given, no portfolio is built, and the call
				// ends in the catch with an empty list.
				if (userName != null && time != null)
				{
					upMultimeterDatas.setUserName(userName);
					upMultimeterDatas.setTime(time);
					portfolio = MultiMeterManagers.toPortfolio(flag,
							upMultimeterDatas);
				}

				byte[] buf = portfolio.toByteArray();
				InputStream inputStream = publicServer.getPostData(
						NetworkService.httpClient, flag, buf);
				MultiMeterManager.Portfolio streamP = MultiMeterManager.Portfolio
						.parseFrom(inputStream);

				int flagUpload = (int) streamP.getQuote(0)
						.getUpMultimeterDatas().getReturnParams();

				// A return parameter equal to RETURNPARAMS gives null, so callers must handle null
				// as well as an empty list.
				if (flagUpload == RETURNPARAMS)
					return null;

				// Each quote of the reply is unpacked, and its reading is collected in reply
				// order.
				MultiMeterManagers[] multiMeterManagers = MultiMeterManagers
						.fromUPDatasQuote(streamP);

				UpMultimeterDatas upMulti = new UpMultimeterDatas();
				for (int i = 0; i < multiMeterManagers.length; i++)
				{
					upMulti = multiMeterManagers[i].getUpMultimeterDatas();
					listUpMulti.add(upMulti);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return listUpMulti;
	}

	@Override
	public List<UpMultimeterDatas> queryMultiMeter(String flag,
			UpMultimeterDatas upMultimeterDatas)
	{
		/**
		 * 查询数据
		 * @param flag查询标识
		 * @return查询结果
		 */
		List<UpMultimeterDatas> listUpMulti = new ArrayList<UpMultimeterDatas>();
		try
		{
			if (flag != null)
			{
				PublicServer publicServer = new PublicServer();
				MultiMeterManager.Portfolio portfolio = null;

				// This follows the same request path as queryMultiMeterByTime, but the caller
				// supplies the whole query object; a null user name leaves the portfolio null and
				// yields an empty list.
				if (upMultimeterDatas.getUserName() != null

				)
				{
					portfolio = MultiMeterManagers.toPortfolio(flag,
							upMultimeterDatas);
				}

				byte[] buf = portfolio.toByteArray();
				InputStream inputStream = publicServer.getPostData(
						NetworkService.httpClient, flag, buf);
				MultiMeterManager.Portfolio streamP = MultiMeterManager.Portfolio
						.parseFrom(inputStream);

				int flagUpload = (int) streamP.getQuote(0)
						.getUpMultimeterDatas().getReturnParams();

				if (flagUpload == RETURNPARAMS)
					return null;

				MultiMeterManagers[] multiMeterManagers = MultiMeterManagers
						.fromUPDatasQuote(streamP);

				UpMultimeterDatas upMulti = new UpMultimeterDatas();
				for (int i = 0; i < multiMeterManagers.length; i++)
				{
					upMulti = multiMeterManagers[i].getUpMultimeterDatas();
					listUpMulti.add(upMulti);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return listUpMulti;
	}

	@Override
	public int queryMultiMeterSize(String flag,
			UpMultimeterDatas upMultimeterDatas)
	{
		/**
		 * 查询数据的总数
		 * @param flag查询标识
		 * @return查询结果
		 */
		int value = 0;
		try
		{
			if (flag != null)
			{
				PublicServer publicServer = new PublicServer();
				MultiMeterManager.Portfolio portfolio = null;

				if (upMultimeterDatas.getUserName() != null)
				{
					portfolio = MultiMeterManagers.toPortfolio(flag,
							upMultimeterDatas);
				}

				byte[] buf = portfolio.toByteArray();
				InputStream inputStream = publicServer.getPostData(
						NetworkService.httpClient, flag, buf);
				// -1 marks a post that returned no stream, while 0 comes back when flag is null or
				// an exception occurs.
				if (inputStream == null)
				{
					value = -1;
				} else
				{
					// The count is the totalNum field of the first quote, not the number of
					// quotes.
					value = (int) MultiMeterManager.Portfolio
							.parseFrom(inputStream).getQuote(0)
							.getUpMultimeterDatas().getTotalNum();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public List<UpMultimeterDatas> getMeterDatas(Cursor cursor,
			String strUserName, String type)
	{
		List<UpMultimeterDatas> listMultiMeter = new ArrayList<UpMultimeterDatas>();
		// Reads every row starting from the first. The user name and meter type come from the
		// arguments, not the cursor, and the cursor is neither closed nor repositioned afterwards.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				UpMultimeterDatas upMultimeterDatas = new UpMultimeterDatas();
				upMultimeterDatas.setFun(cursor.getString(cursor
						.getColumnIndex("Fun")));
				upMultimeterDatas.setID(cursor.getString(cursor
						.getColumnIndex("MeterID")));
				upMultimeterDatas.setData(cursor.getDouble(cursor
						.getColumnIndex("DataValue")));
				upMultimeterDatas.setFlag(cursor.getInt(cursor
						.getColumnIndex("FlagUpdate")));
				upMultimeterDatas.setTime(cursor.getString(cursor
						.getColumnIndex("Time")));
				upMultimeterDatas.setUnit(cursor.getString(cursor
						.getColumnIndex("Unit")));
				upMultimeterDatas.setCycle(cursor.getInt(cursor
						.getColumnIndex("Cycle")));
				upMultimeterDatas.setUserName(strUserName);
				upMultimeterDatas.setMeterKey(cursor.getInt(cursor
						.getColumnIndex("meterKey")));
				upMultimeterDatas.setMeterType(type);
				listMultiMeter.add(upMultimeterDatas);
			} while (cursor.moveToNext());
		}
		return listMultiMeter;
	}

	@Override
	public int uploadDatas(String flag, List<UpMultimeterDatas> listUpMulti,
			DT9969DBHelper dT9969DBHelper)
	{
		// The batch count rounds up: 250 readings with UPLOADNUM 100 give yushu 50 and upCycle 3.
		// This local upCycle hides the static field, which is left untouched.
		int yushu = listUpMulti.size() % UPLOADNUM;
		int upCycle = 0;
		if (yushu > 0)
		{
			upCycle = listUpMulti.size() / UPLOADNUM + 1;
		} else
		{
			upCycle = listUpMulti.size() / UPLOADNUM;
		}

		for (int j = 0; j < upCycle; j++)
		{
			int connNUM = UPLOADNUM * j;
			int currentCycle = connNUM + UPLOADNUM;
			List<UpMultimeterDatas> uploadMultiList = new ArrayList<UpMultimeterDatas>();
			String strKeys = "";
			// 最后一次将剩余数据上传
			if (j == upCycle - 1 && yushu > 0)
			{
				// The last batch holds only the remainder, for example indices 200 to 249.
				currentCycle = connNUM + yushu;
			}

			for (int i = connNUM; i < currentCycle; i++)
			{
				uploadMultiList.add(listUpMulti.get(i));
				// Builds an SQL IN list such as (3,7,9) from the batch's meter keys.
				strKeys += listUpMulti.get(i).getMeterKey();
				if (i < currentCycle - 1)
				{
					strKeys += ",";
				}
			}
			String inKeys = "(" + strKeys + ")";

			int num = upMultimeterDatas(flag, uploadMultiList);
			// Only an accepted batch has its rows set to FlagUpdate=0; a rejected batch is not
			// retried here, and later batches are still sent.
			if (num == UpdateFlag)
			{
				Log.e("=======inKeys======", inKeys);
				String sql = "update " + dT9969DBHelper.TABLEMAIN_NAME
						+ " set FlagUpdate=0 where meterKey in " + inKeys;
				dT9969DBHelper.updateFlag(sql);
				dT9969DBHelper.close();
			}
			// The returned value is the result of the last batch alone, so failures in earlier
			// batches do not show in it.
			if (j == upCycle - 1)
			{
				return num;
			}
		}
		// Reached only when upCycle is 0, that is, when the list is empty.
		return 8888;
	}

	/**
	 * Splits the readings into the same batches as uploadDatas, storing each batch with its IN-key
	 * list and the state NOUPLOAD, and writes the static upCycle.
	 */
	private List<Metermap> getMeterMapValue(String flag,
			List<UpMultimeterDatas> listUpMulti,
			DT9969DBHelper dT9969DBHelper)
	{
		int yushu = listUpMulti.size() % UPLOADNUM;
		if (yushu > 0)
		{
			upCycle = listUpMulti.size() / UPLOADNUM + 1;
		} else
		{
			upCycle = listUpMulti.size() / UPLOADNUM;
		}
		List<Metermap> list = new ArrayList<Metermap>();
		for (int j = 0; j < upCycle; j++)
		{
			int connNUM = UPLOADNUM * j;
			int currentCycle = connNUM + UPLOADNUM;
			List<UpMultimeterDatas> multiListData = new ArrayList<UpMultimeterDatas>();
			String strKeys = "";
			if (j == upCycle - 1 && yushu > 0)
			{
				currentCycle = connNUM + yushu;
			}

			for (int i = connNUM; i < currentCycle; i++)
			{
				multiListData.add(listUpMulti.get(i));
				strKeys += listUpMulti.get(i).getMeterKey();
				if (i < currentCycle - 1)
				{
					strKeys += ",";
				}
			}
			String inKeys = "(" + strKeys + ")";
			Metermap meterMap = new Metermap();
			meterMap.setInKeys(inKeys);
			meterMap.setListMultiMeter(multiListData);
			meterMap.setUploadFlag(NOUPLOAD);
			list.add(meterMap);
		}
		return list;
	}

	@Override
	public int multiUploadDatas(String flag, List<UpMultimeterDatas> listUpMulti,
			DT9969DBHelper dT9969DBHelper)
	{
		// Turns ConnectionThread.isAuto off for the whole run, and every return path below turns
		// it back on.
		ConnectionThread.isAuto = false;
		int cpuNums = Runtime.getRuntime().availableProcessors();
		// The worker count is POOL_SIZE times the number of processors, for example 2 x 4 = 8.
		// Each worker keeps claiming batches from the shared list, so this count need not match
		// the number of batches.
		ExecutorService exec = Executors
				.newFixedThreadPool(POOL_SIZE * cpuNums);
		listMap = getMeterMapValue(flag, listUpMulti, dT9969DBHelper);
		for (int i = 0; i < POOL_SIZE * cpuNums; i++)
		{
			// Worker starts are spaced 500 ms apart.
			exec.execute((createTask(i, flag, dT9969DBHelper)));
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		long m = System.currentTimeMillis();
		// Polls returnBoolean until all batches are confirmed. After 120000 ms it stops waiting,
		// clears isFalse so the workers leave their loops, and returns 0.
		while (!returnBoolean)
		{
			long n = System.currentTimeMillis();
			if (n - m > 120000)
			{
				exec.shutdown();
				isFalse = false;
				ConnectionThread.isAuto = true;
				return 0;
			}

		}
		// Clearing isFalse ends the worker loops, and shutdown lets running tasks finish while
		// accepting no new ones.
		isFalse = false;
		exec.shutdown();
		ConnectionThread.isAuto = true;
		return 1;

	}

	private Runnable createTask(final int taskID, final String flag,
			final DT9969DBHelper dT9969DBHelper)
	{
		return new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					MultiMeterInterface multiMeterInterface = new MultiMeterImpl();
					// Every worker sets isFalse to true when it starts.
					isFalse = true;

					do
					{
						// 888888 means no pending batch was claimed
						int FlagNum = 888888;

						// Once every batch is confirmed, the worker signals completion to
						// multiUploadDatas and ends its own loop.
						if (returnNum == listMap.size())
						{
							isFalse = false;
							returnBoolean = true;
							try
							{
								// Thread.interrupted only clears this thread's interrupt status.
								Thread.interrupted();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						// Every worker locks the one Singleton, so only one claims at a time.
						synchronized (singLeton)
						{
							// While another worker is claiming, wait releases the lock until
							// notifyAll is called.
							if (singLeton.isSingBool())
							{
								Log.e("wait======", "ssssssssssssss");
								singLeton.wait();
							}

							if (!singLeton.isSingBool())
							{
								singLeton.setSingBool(true);
								// Claims the first batch in any state other than UPLOADING or
								// UPLOADSUCCESS and marks it UPLOADING, so no other worker takes
								// it.
								for (int i = 0; i < listMap.size(); i++)
								{
									String uploadFlag = listMap.get(i)
											.getUploadFlag();
									if (!uploadFlag.equals(UPLOADING)
											&& !uploadFlag.equals(UPLOADSUCCESS))
									{
										FlagNum = i;
										listMap.get(FlagNum).setUploadFlag(
												UPLOADING);
										break;
									}
								}
								singLeton.setSingBool(false);
								singLeton.notifyAll();
							}
						}

						if (!returnBoolean)
						{
							if (FlagNum != 888888)
							{
								int num = multiMeterInterface.upMultimeterDatas(
										flag,
										listMap.get(FlagNum)
												.getListMultiMeter());
								// Retries the same batch every 50 ms until it is accepted or
								// isFalse is cleared by completion or the timeout.
								while (isFalse)
								{
									if (num == UpdateFlag)
									{
										listMap.get(FlagNum).setUploadFlag(
												UPLOADSUCCESS);
										String sql = "update "
												+ dT9969DBHelper.TABLEMAIN_NAME
												+ " set FlagUpdate=0 where meterKey in "
												+ listMap.get(FlagNum)
														.getInKeys();
										// Sets FlagUpdate to 0 for this batch's rows, using the IN
										// list built by getMeterMapValue.
										dT9969DBHelper.updateFlag(sql);
										dT9969DBHelper.close();
										synchronized (singLeton)
										{
											// The increment is made while holding singLeton, the
											// same lock used for claiming.
											returnNum += 1;
										}
										break;

									} else
									{
										num = multiMeterInterface.upMultimeterDatas(
												flag,
												listMap.get(FlagNum)
														.getListMultiMeter());
										Log.e("Return value", num + "");
										Log.e("Return cycle", returnNum + "");
									}
									Thread.sleep(50);
								}
							}
						}

						// Pauses between claim attempts.
						Thread.sleep(100);
					} while (isFalse);

				} catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		};
	}

}
