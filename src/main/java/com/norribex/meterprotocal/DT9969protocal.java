/*
 * Decodes one meter data frame, held as ints used one per byte. The constructor copies the frame,
 * and ReleasePacket must be called before the getters. It reads the mode from element 3, flag bits
 * from elements 4 through 9, and two little-endian 32-bit counts from 10–13 and 22–25. From these
 * it sets unit, channel, sign strings, range limits and a formatted value, which the getters
 * return. The static m_oldmode is shared by all instances.
 */
package com.norribex.meterprotocal;

import android.util.Log;

public class DT9969protocal {

	/**
	 * ReleasePacket reads up to index 25, so the frame needs at least 26 elements.
	 */
	int[] databuf;

	static final byte MODE_uA = 1;
	static final byte MODE_mA = 2;
	static final byte MODE_10A = 3;
	static final byte MODE_V = 4;
	static final byte MODE_mV = 5;
	static final byte MODE_RBD = 6; // 电阻、二极管、通断
	static final byte MODE_CAP = 7;
	static final byte MODE_FHZ = 8;
	static final byte MODE_TEMP = 9;
	static byte m_oldmode = 0;

	String strdatavalue;
	double ReadData;
	String strunit;
	String strfun;
	String strchannel;
	String strautosign;
	String strpeaksign;
	String strmaxsign;
	String strminsign;
	String strholdsign;
	double m_hirange;
	double m_lowrange;
	boolean flag_diode; // 为真时代表在二极管档
	boolean flag_call; // 为真时代表在通断档

	/**
	 * The array is copied, so later changes to the caller's array do not affect decoding.
	 */
	public DT9969protocal(int databuf[]) {
		this.databuf = new int[databuf.length];
		System.arraycopy(databuf, 0, this.databuf, 0, this.databuf.length);
	}

	public void ReleasePacket() {
		// ************* 提取读到的协议数据 ***************//
		Log.e("PRERELEASE", "1");

		int m_coef = 1; // 换算系数
		int m_intdispdata; // 从表得到的int型数据
		int m_intrealdata;
		double m_dispdata;
		double m_realdata;

		// These are reset on each call so flags from an earlier frame do not carry over. strfun is
		// not reset, so if neither the AC nor the DC bit is set it keeps its previous value, or
		// null on the first call.
		strautosign = "";
		strpeaksign = "";
		strmaxsign = "";
		strminsign = "";
		strholdsign = "";
		flag_diode = false;
		flag_call = false;
		// MAX
		if ((databuf[6] & 0x80) != 0)
			strmaxsign = "MAX";
		// MIN
		if ((databuf[6] & 0x40) != 0)
			strminsign = "MIN";
		// HOLD
		if ((databuf[6] & 0x20) != 0)
			strholdsign = "HOLD";
		// AUTO
		if ((databuf[5] & 0x02) != 0)
			strautosign = "AUTO";
		// PEAK
		if ((databuf[5] & 0x01) != 0)
			strpeaksign = "PEAK";
		// AC/DC
		if ((databuf[5] & 0x20) != 0)
			strfun = "AC";
		// DC is tested after AC, so it wins when both bits are set.
		if ((databuf[5] & 0x08) != 0)
			strfun = "DC";


		// A mode outside 1–9 leaves strunit and strchannel as the last call set them.
		switch (databuf[3]) { // 档位更新
		case MODE_uA:
			if (m_oldmode != MODE_uA) {
				m_oldmode = MODE_uA;
			}
			strunit = "µA";
			strchannel = "µA";
			break;
		case MODE_mA:
			if (m_oldmode != MODE_mA) {
				m_oldmode = MODE_mA;
			}
			strunit = "mA";
			strchannel = "mA";
			break;
		case MODE_10A:
			if (m_oldmode != MODE_10A) {
				m_oldmode = MODE_10A;
			}
			strunit = "A";
			strchannel = "10A";
			break;
		case MODE_V:
			if (m_oldmode != MODE_V) {
				m_oldmode = MODE_V;
			}
			strunit = "V";
			strchannel = "AC/DC V";
			break;
		case MODE_mV:
			if (m_oldmode != MODE_mV) {
				m_oldmode = MODE_mV;
			}
			strunit = "mV";
			strchannel = "AC/DC mV";
			break;
		case MODE_RBD: { // 电阻档或二极管或通断
			if (m_oldmode != MODE_RBD) {
				m_oldmode = MODE_RBD;
			}
			strchannel = "RBD";

			// In this mode the low two bits of element 9 choose the sub-function. Value 0x03
			// leaves strunit unchanged.
			switch (databuf[9] & 0x03) {
			case 0x00: // Ω K Ω M Ω
				strunit = "Ω";
				if ((databuf[7] & 0x10) != 0)
					strunit = "KΩ";
				if ((databuf[7] & 0x20) != 0)
					strunit = "MΩ";
				break;
			case 0x01: // 通断
				strunit = "Ω";
				flag_call = true;
				break;
			case 0x02: // 二极管
				strunit = "V";
				flag_diode = true;
				break;

			default:
				break;
			}
		}
			break;
		case MODE_CAP: { // 电容档
			if (m_oldmode != MODE_CAP) {
				m_oldmode = MODE_CAP;
			}
			strchannel = "CAP";
			// mF is the default, and the 0x20 test comes last, so uF wins over nF.
			strunit = "mF";
			if ((databuf[8] & 0x10) != 0) {
				strunit = "nF";
			}
			if ((databuf[8] & 0x20) != 0)
				strunit = "uF";
		}
			break;
		case MODE_FHZ: // Hz OR %
			if (m_oldmode != MODE_FHZ) {
				m_oldmode = MODE_FHZ;
			}
			strchannel = "Hz%";
			// Hz档
			if ((databuf[8] & 0x01) != 0) {
				strunit = "Hz";
				if ((databuf[8] & 0x02) != 0)
					strunit = "KHz";
				if ((databuf[8] & 0x04) != 0)
					strunit = "MHz";
			}
			// %
			if ((databuf[6] & 0x01) != 0)
				strunit = "%";
			break;


		case MODE_TEMP:
			if (m_oldmode != MODE_TEMP) {
				m_oldmode = MODE_TEMP;
			}
			strchannel = "Temperature";
			if ((databuf[7] & 0x80) != 0) {
				strunit = "°C";
			}
			if ((databuf[7] & 0x40) != 0)
				strunit = "°F";
			break;
		default:
			break;
		}

		// Only a single high-nibble bit matches a case, for example 0x20 gives 100. Any other
		// value keeps m_coef at 1, so the count is used unscaled.
		switch (databuf[9] & 0xF0) { // 换算系数
		case 0x10: // 1/10
			m_coef = 10;
			break;
		case 0x20: // 1/100
			m_coef = 100;
			break;
		case 0x40: // 1/1000
			m_coef = 1000;
			break;
		case 0x80: // 1/10000
			m_coef = 10000;
			break;
		default:
			break;
		}

		// Little-endian assembly: elements 10–13 of 0x39, 0x30, 0, 0 give 57 + 12288 = 12345,
		// which with m_coef 100 becomes 123.45.
		m_intdispdata = databuf[10] + (databuf[11] << 8)
				+ (databuf[12] << 16) + (databuf[13] << 24);
		Log.e("DISPDATA", String.valueOf(m_intdispdata));
		m_intrealdata = databuf[22] + (databuf[23] << 8)
				+ (databuf[24] << 16) + (databuf[25] << 24);

		// The division is done in integers before widening: 50000 / 100 = 500. The overrides below
		// are applied in order, so a later match wins.
		m_hirange = 50000 / m_coef;
		m_lowrange = -50000 / m_coef;

		// 取数据
		m_dispdata = (double) m_intdispdata / m_coef;
		m_realdata = (double) m_intrealdata / m_coef;

		if (databuf[3] == MODE_V && ((databuf[4] & 0x08) != 0)) {
			m_hirange = 1000;
			m_lowrange = -1000;
		}

		if (databuf[3] == MODE_10A) {
			m_hirange = 10;
			m_lowrange = -10;
		}

		if ((databuf[6] & 0x01) != 0) {
			m_hirange = 100;
			m_lowrange = 0;
		}
		if (databuf[3] == MODE_TEMP) {
			// °C
			if ((databuf[7] & 0x80) != 0) {
				m_lowrange = -45;
				m_hirange = 1000;
			}
			// °F
			if ((databuf[7] & 0x40) != 0) {
				m_lowrange = -50;
				m_hirange = 1800;
				double fahrenheitdata = (double)m_intrealdata/m_coef*9/5+32;
			}
		}	
		// 转换成显示用的字符串
		strdatavalue = GetDatatoshow(m_coef, m_dispdata) ;
		// On overload the text becomes a padded "OL", or "-OL" when bit 0x10 of element 5 is set,
		// but ReadData still holds the scaled number.
		if ((databuf[9]&0x08)!=0) // 超量程
		{
			strdatavalue = "    OL";
			if ((databuf[5]&0x10)!=0)
				strdatavalue = "   -OL";
		}
		
		// ReadData comes from the display count in elements 10–13, not from the one in 22–25.
		ReadData = m_dispdata;

		Log.e("AFTERRELEASE", "1");

	}

	/**
	 * The getters return what the last ReleasePacket call set; string fields are null before the
	 * first call.
	 */
	public String GetDatavalue() {
		return strdatavalue;
	}

	public String GetUnit() {
		return strunit;
	}

	public double GetRealData() {
		return ReadData;
	}

	public double GetHirangeData() {
		return m_hirange;
	}

	public double GetLowrangeData() {
		return m_lowrange;
	}

	public String GetFun() {
		return strfun;
	}

	public String GetChannel() {
		return strchannel;
	}

	public String GetAutosign() {
		return strautosign;
	}

	public String GetPeaksign() {
		return strpeaksign;
	}

	public String GetMaxsign() {
		return strmaxsign;
	}

	public String GetMinsign() {
		return strminsign;
	}

	public String GetHoldsign() {
		return strholdsign;
	}

	public boolean GetFlagDiode() {
		return flag_diode;
	}

	public boolean GetFlagCall() {
		return flag_call;
	}

	/**
	 * name is the coefficient and name1 the scaled value. The digits are the meter's count, and
	 * leading zeros are kept: 10 and 12.5 give "0012.5". Any other coefficient gives an empty
	 * string.
	 */
	String GetDatatoshow(int name, double name1) { // 将取出来的数据接进行处理，变成要显示的格式
		String str = ""; // name1是实际接收到的数字，name是换算系数
		boolean negetive = false;

		if (name1 < 0) {// 如果是负数，将其转为正数处理完后再加上负号
			name1 = -name1;
			negetive = true;
		}

		// Integer digits are truncated and fraction digits rounded. With coefficient 100, 3.14159
		// gives 0, 0, 3, then round(314.159) = 314 gives 1 and 4, so "003.14".
		switch (name) {
		case 10:
			str = "" + (int) name1 / 1000 + (int) name1 % 1000 / 100
					+ (int) name1 % 100 / 10 + (int) name1 % 10 + "."
					+ (int) Math.round(name1 * 10) % 10;
			break;
		case 100:
			str = "" + (int) name1 / 100 + (int) name1 % 100 / 10
					+ (int) name1 % 10 + "." + (int) Math.round(name1 * 100) % 100 / 10
					+ (int) Math.round(name1 * 100) % 10;
			break;
		case 1000:
			str = "" + (int) name1 / 10 + (int) name1 % 10 + "."
					+ (int) Math.round(name1 * 1000) % 1000 / 100
					+ (int) Math.round(name1 * 1000) % 100 / 10
					+ (int) Math.round(name1 * 1000) % 10;
			break;
		case 10000:
			str = "" + (int) Math.round(name1 * 10000) / 10000 + "."
					+ (int) Math.round(name1 * 10000) % 10000 / 1000
					+ (int) Math.round(name1 * 10000) % 1000 / 100
					+ (int) Math.round(name1 * 10000) % 100 / 10
					+ (int) Math.round(name1 * 10000) % 10;
			break;
		default:
			break;
		}

		// The sign is added after formatting the absolute value, so -3.14159 gives "-003.14".
		if (negetive)
			str = "-" + str;
		return str;
	}
}
