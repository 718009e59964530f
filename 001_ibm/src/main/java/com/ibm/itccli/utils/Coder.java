/*
 * Reversibly scrambles strings to Base64 text and back. Encrypting takes a 16-bit value from the
 * clock, pads the input with 0 to 3 spaces, XORs its UTF-8 bytes with a keystream, writes them as
 * hex digits, permutes the digits, and prepends the masked value as four hex digits. Decrypting
 * reads those four digits back, rebuilds the same seed, permutation and keystream, and undoes each
 * step. Both directions share encdec, so the seed derivation and the order of generator steps must
 * stay identical for old output to decode.
 */
package com.ibm.itccli.utils;

import java.io.UnsupportedEncodingException;

public class Coder
{
  /**
   * Encrypts a string.
   *
   * @exception  EncryptionException
   */
  public static String encrypt(String inString) throws EncryptionException {
    return encdec(inString, false);
  }

  /**
   * Decrypts a string.
   *
   * @exception  EncryptionException
   */
  public static String decrypt(String inString) throws EncryptionException {
    return encdec(inString, true);
  }

/**
 * The actual encryption/decryption method.
 *
 */
  private static String encdec(String inString, boolean decrypt)
                               throws EncryptionException
  {
    // Null input yields null in either direction.
    if (inString == null)
    {
      return null;
    }

    byte[] utf8 = null;
    String enc = "UTF8";
    String inputString = null;
    int pseudoRandomInt = 0;
    char []inChars = null;
    String inHexString = null;
    long seed = 0l;
    int []encodingArray = null;
    int []decodingArray = null;
    byte basicKey = 0x59;
    int xorKey = 0x96c3;
    int inLength = 0;
    // Number of hex chars to shuffle
    int hexLength = 0;
    byte []enc_bits = null;
    String tmpString = null;
    if (decrypt)
    {
      try
      {
        utf8 = Base64.toByteArray(inString);
      }
      catch (IllegalArgumentException ae)
      {
        throw new EncryptionException(1,
                                      ae.toString());
      }
      int len = utf8.length;
      inHexString = "";
      for (int i = 0; i < len; i++)
      {
        tmpString = "00" + Integer.toHexString(((int) utf8[i] & 0xFF));
        // Keeps the last two characters so every byte is two hex digits, e.g. 0x0A gives "000a",
        // then "0a".
        tmpString = tmpString.substring(tmpString.length() - 2);
        inHexString = inHexString + tmpString;
      }
      // Empty input decrypts to an empty string
      if (inHexString.length() == 0)
      {
        return "";
      }
      try
      {
        // The first two bytes hold the random value XOR xorKey; input shorter than two bytes makes
        // substring throw, which is reported as an illegal length.
        int low_word = Integer.parseInt(inHexString.substring(0, 4), 16);
        low_word = low_word & 0xFFFF;
        pseudoRandomInt = xorKey ^ low_word;
        inChars = inHexString.substring(4).toCharArray();
      }
      catch (Exception e)
      {
        throw new EncryptionException(1,
                                      "Illegal argument length");
      }
      hexLength = inChars.length;
      // The digits after the header come two per byte, so the byte count is half the digit count.
      inLength = hexLength >>> 1;
    }
    else
    {
      // Its low two bits choose the padding, e.g. 0x1236 & 3 = 2 spaces; decrypting strips the
      // same count.
      pseudoRandomInt = (int)(System.currentTimeMillis() & 0xFFFFl);
      inputString = inString + new String("    ").
                                      substring(0, (pseudoRandomInt & 0x03));
      try
      {
        utf8 = inputString.getBytes(enc);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new EncryptionException(2,
                                      e.toString());
      }
      inLength = utf8.length;
      hexLength = inLength << 1;
    }

    // Initiate the seed
    seed = (long)pseudoRandomInt;
    seed ^= 0x5DEECE66Dl;
    // The seed and every generator step are kept to 48 bits.
    seed &= 0xFFFFFFFFFFFFl;

    encodingArray = new int[hexLength];
    decodingArray = new int[hexLength];
    enc_bits = new byte[inLength];
    for(int i = 0; i < hexLength; i++)
    {
      decodingArray[i] = -1;
    }
    for(int j = 0; j < hexLength; j++)
    {
      seed = 25214903917l * seed + 11l;
      seed &= 0xFFFFFFFFFFFFl;
      int rehash = ((int)(seed >>> 16)) & 0xFFFF;
      // Reduces the draw modulo the number of unassigned slots and takes that free slot, building
      // a permutation; e.g. with hexLength 4 and a draw of 6, 6 mod 4 = 2 picks the third free
      // slot. decodingArray ends up as its inverse.
      rehash = rehash - (rehash / (hexLength - j)) * (hexLength - j);
      int count = 0;
      for(int k = 0; k < hexLength; k++)
      {
        if(decodingArray[k] < 0)
        {
          if(count == rehash)
          {
            encodingArray[j] = k;
            decodingArray[k] = j;
            break;
          }
          count++;
        }
      }
    }
    // Initialize enc_bits
    for(int i = 0; i < inLength ; i++)
    {
      // The keystream continues from the seed left after the permutation, so these draws must come
      // after that loop.
      seed = 25214903917l * seed + 11l;
      seed &= 0xFFFFFFFFFFFFl;
      enc_bits[i] = (byte)( (((int) (seed >>> 16) ) ^ basicKey) & 0xFF);
    }
    // *********************************************************
    // Decrypt
    if (decrypt)
    {
      char []inShuffled = new char[hexLength];
      for(int i = 0; i < hexLength; i++)
      {
        // The inverse permutation restores the digits to the order they had before shuffling.
        inShuffled[i] = inChars[decodingArray[i]];
      }
      byte out[] = new byte[inLength];
      for(int i = 0; i < inLength; i++)
      {
        out[i] = (byte)(Integer.parseInt(new String(inShuffled, i << 1, 2),16) ^ (int)enc_bits[i]);
      }
      try
      {
        inputString = new String(out, enc);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new EncryptionException(2,
                                      e.toString());
      }
      // Padding is counted in characters, which matches because each space is one UTF-8 byte.
      inputString = inputString.substring(0,
                             inputString.length() - (pseudoRandomInt & 0x03));
      return inputString;
    }
    // *********************************************************
    // Encrypt
    char []allChars = new char[hexLength];
    char []allShuffled = new char[hexLength];
    for(int i = 0; i < inLength; i++)
    {
       // XORs each byte with its keystream byte; decrypting repeats the XOR to undo it.
       utf8[i] = (byte)(((int)utf8[i] ^ (enc_bits[i] & 0xFF)) & 0xFF);
       tmpString = "00" + Integer.toHexString(((int) utf8[i] & 0xFF));
       tmpString = tmpString.substring(tmpString.length() - 2);
       System.arraycopy(tmpString.toCharArray(), 0, allChars, i << 1, 2);
    }
    for(int i = 0; i < hexLength; i++)
    {
       allShuffled[i] = allChars[encodingArray[i]];
    }
    // Prepend the masked random value to the shuffled chars
    tmpString = "0000" + Integer.toHexString((pseudoRandomInt ^ xorKey));
    tmpString = tmpString.substring(tmpString.length() - 4);
    tmpString += new String(allShuffled);
    // The string always has an even length (4 + 2 × inLength), so it splits into whole bytes.
    int bLength = tmpString.length() >> 1;
    byte hex_bytes[] = new byte[bLength];
    for (int i = 0; i < bLength ; i++)
    {
        hex_bytes[i] = (byte)Integer.parseInt(tmpString.substring(i << 1, (i << 1) + 2), 16);
    }
    return Base64.toString(hex_bytes);
  }
}
