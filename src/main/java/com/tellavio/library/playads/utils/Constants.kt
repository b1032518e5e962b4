/*
 * Holds the display names, package ids and asset URLs that the banner list is built from. It also
 * holds the HTML template that PlayBanner renders when a banner has only a base URL.
 */
package com.tellavio.library.playads.utils

object Constants {

    internal object AppNames {
        const val APP_CAVE_CRUISE = "Cave Cruise: The Escape"
        const val APP_FUNSTA = "Funsta: Insta Fake chat"
        const val APP_WHATSMOCK = "Whatsmock: Fake Chat Maker"
    }

    /**
     * Checked against the installed packages to decide which banners to show, and put into the
     * store link when a banner is tapped.
     */
    internal object PackageNames {
        const val CAVE_CRUISE = "com.gladiapp.caveescape"
        const val FUNSTA = "com.tellavio.instafake.funsta"
        const val WHATSMOCK = "com.applylabs.whatsmock.free"
    }

    /**
     * The per-banner directories end in a slash so that relative file names in the template
     * resolve inside them.
     */
    internal object AssetURL {
        const val BANNER = "file:///android_asset/banner/index.html"
        const val CAVE_CRUISE_BANNER = "file:///android_asset/banner/cavecruise/"
        const val CAVE_CRUISE_BANNER_HTML = "file:///android_asset/cavecruise/banner/index.html"
        const val FUNSTA_BANNER = "file:///android_asset/banner/funsta/"
        const val WHATSMOCK_BANNER = "file:///android_asset/banner/whatsmock/"
    }


    internal object HTML {
        const val BANNER_HTML =
"""<html>
<head>
  <style>
.text1 {
    margin-left: 10px;
	font-family: Arial, Helvetica, sans-serif;
	color: white;
	style="font-weight: bold;
}
.ad{
	font-family: Arial, Helvetica, sans-serif;
	font-size:12px;
	color:white;
	float:left;
}
</style>
  <script type="text/javascript">
    function changeDivContent(value) {
      document.getElementById("app_name").innerHTML = value;
    };
  </script>
  <script type="text/javascript">
  function javaBlink() {
     var f = document.getElementById("app_name");
    setInterval(function() {
        f.style.opacity = (f.style.opacity == '1' ? '.6' : '1');
    }, 700);
  };
</script>
</head>
<body>
<div style="background-image: url('bg.png'); background-repeat: no-repeat;">
  <span class="ad" >Ad</span>
  <img src="app_icon.png" style="vertical-align:middle"/>
  <span class="text1" id="app_name" >App Name</span>
</div>
</body>
</html>"""
    }
}
