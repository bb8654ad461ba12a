// Stand-in for the app's modified Universal Image Loader (com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator):
// hands the work on to universal-image-loader 1.9.1: its MD5 file name generator.
package com.nostra15.universalimageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
