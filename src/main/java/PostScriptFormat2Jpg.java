import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PostScriptFormat2Jpg {

	static String _szPathGhostscript ="";
	static String _OS = "";
	static String[] chaine = new String[10];
	
	public PostScriptFormat2Jpg(String szPathGhostscript)
	{
		_szPathGhostscript = szPathGhostscript;
	}
	
	public void setPathGhostscript(String szPathGhostscript)
	{
		_szPathGhostscript = szPathGhostscript;
	}
	
	public String getPathGhostscript()
	{
		return _szPathGhostscript;
	}
	
	public static boolean ExecuteGhostscript(final String szPathDoc, String szPathJpg, boolean bMultipages)
	{
		//RECUpere l'extension du fichier en parametre
		int iPositionOfEndPoint = szPathDoc.lastIndexOf('.');
		String szExt = szPathDoc.substring(iPositionOfEndPoint + 1, szPathDoc.length());
		//Ne Traite que les .pdf .ps .eps
		if (szExt.toLowerCase().compareTo("pdf") == 0 || szExt.toLowerCase().compareTo("ps") == 0 || szExt.toLowerCase().compareTo("eps") == 0)
		{
			try {
					String[] command = null;
					//document d'une seule page
					if (!bMultipages)
					{
						command = ghostscriptVersionOnePage(szPathDoc, szPathJpg);
					}
					else //s'il est multipages
					{
						int iPositionOfEndPointJpg = szPathJpg.lastIndexOf('.');
						String szNameWithoutExt = szPathJpg.substring(0, iPositionOfEndPointJpg >= 0 ? iPositionOfEndPointJpg : szPathJpg.length());
						
						szPathJpg = szNameWithoutExt + "%01d.jpg";
						
						command = ghostscriptVersionMultipages(szPathDoc, szPathJpg);
					}
					//Lancement du process
					final Process proc = Runtime.getRuntime().exec(command);

					//Nouveau thread pour lire la sortie gs
					new Thread() {
						public void run() {
							try {
								//Rediriger la sortie gs (pour qu il n y aie pas de conflit)
								BufferedReader brout = new BufferedReader (new InputStreamReader (proc.getInputStream ()));
								String ligne_out="";
								try {
									while ((ligne_out=brout.readLine ()) != null) {
									//on ne fait rien d comme on veut...mais c pour enlever les buffers
									}
								} finally {
											brout.close ();
											}
							} catch (IOException ioe) {
								ioe.printStackTrace ();
							}
						}
					}.start();

					//Nouveau thread pour lire la sortie erreur gs
					new Thread() {
						public void run() {
							try {
								//Rediriger la sortie erreur gs (pour qu il n y aie pas de conflit)
								BufferedReader brerr = new BufferedReader (new InputStreamReader (proc.getErrorStream ()));
								String ligne_err="";
								try {
									while ((ligne_err=brerr.readLine ()) != null) {
										//on ne fait rien d comme on veut...mais c pour enlever les buffers
									}
								} finally {
								brerr.close ();
								}
							} catch (IOException ioe) {
								ioe.printStackTrace ();
							}
						}
					}.start();
					//vrai si gs a fini sans erreur
					return proc.waitFor() == 0;
			}catch (IOException e) {
									System.out.println("Error in Eps2Jpg : "+e);
									}
			catch (InterruptedException e) {
											System.out.println("Error with Ghostscript : "+e);
											}
		}
		return false;
	}
	
	private static int[] getImageSize(String szPathDoc, String OS)
	{
		 int[] size = new int[2];
		 final String[] szCmdGhost;
		 if(OS.indexOf("windows 3")>-1)
		 {
			 szCmdGhost = new String[] {_szPathGhostscript+"gswin32.exe", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=bbox", "--", szPathDoc};
		 }
		 else
			 
		 {
			  if(OS.indexOf("windows")>-1)
			  {
				  szCmdGhost = new String[] {_szPathGhostscript+"gswin32c.exe", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=bbox", "--", szPathDoc};
			  }
			  else
			  {
				szCmdGhost = new String[] {_szPathGhostscript+"gs", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=bbox", "--", szPathDoc};
			  }
		 }
		 try {

	 	 		final Process proc_taille = Runtime.getRuntime().exec(szCmdGhost);
				
				chaine = new String[10];
				chaine[0] = "";
	 	 		//Nouveau thread pour lire la sortie gs
	 	 		new Thread() {
	 	 			public void run() {
	 	 				try {
					//lecture sortie GS
					BufferedReader brout = new BufferedReader (new InputStreamReader (proc_taille.getInputStream ()));
				    String ligne_out="";
				    try {
						while ((ligne_out=brout.readLine ()) != null) {
							//on ne fait rien d comme on veut...mais c pour enlever les buffers
						}
					} finally {
						brout.close ();
					}
	 	 				} catch (IOException ioe) {
	 	 					ioe.printStackTrace ();
	 	 				}
	 	 			}
	 	 		}.start();

	 	 		//Nouveau thread pour lire la sortie erreur gs
	 	 		Thread errReader = new Thread() {
	 	 			public void run() {
	 	 				try {
					//Rediriger la sortie erreur gs (pour qu il n y aie pas de conflit)
					BufferedReader brerr = new BufferedReader (new InputStreamReader (proc_taille.getErrorStream ()));
					String ligne_err = "";
					try {
						while (((ligne_err = brerr.readLine()) != null)){
							if (ligne_err.startsWith("%%BoundingBox: "))
							{
								chaine = ligne_err.split(" ");
								//chaine contient les parametres de l image
								//chaine[3] contient la LARGEUR.et chaine[4] la HAUTEUR de l image
								proc_taille.destroy();
								break;
							}
						}
					} finally {
						brerr.close ();
					}
	 	 				} catch (IOException ioe) {
	 	 					ioe.printStackTrace ();
	 	 				}
	 	 			}
	 	 		};
	 	 		errReader.start();
	 	 		proc_taille.waitFor();
	 	 		// la taille est lue par ce thread : attendre qu'il ait fini
	 	 		errReader.join();
	 	 		
	 	 		size[0] = Integer.parseInt(chaine[3]);
	 	 		size[1] = Integer.parseInt(chaine[4]);
	
			}//end try
			catch (InterruptedException e) {
											System.out.println("Error with Ghostscript : "+e);
											}
			//pas de BoundingBox : la taille reste 0 et gs echoue ensuite
			catch (IOException | NumberFormatException e) {
				e.printStackTrace();
				System.out.println("Error getImagesize : "+e);
				System.out.println("getImage Size szCmdGhost ["+String.join(" ", szCmdGhost)+"]");
			}
			return size;
	}
	
	private static String[] ghostscriptVersionOnePage(String szPathDoc, String szPathJpg)
	{
		 int[] size = new int[2];
		 //Changement de la syntaxe de _szPathGhostscript soit c dans ce format :/home/ghostscript/ ou juste /home/ghostscript/ (vide : gs du PATH)
		 String slash = _szPathGhostscript.length() > 0 ? _szPathGhostscript.substring(_szPathGhostscript.length()-1, _szPathGhostscript.length()) : "/";
		 if(slash.compareTo("/")!=0)
		  {
		 _szPathGhostscript = _szPathGhostscript.concat("/");
		  }
		 //Nom du systeme d exploitation
		 _OS = System.getProperty("os.name").toLowerCase();
		 System.out.println("szCmdGhost Onepage ["+_OS+"]");
		 if(_OS.indexOf("windows 3")>-1)
		 {
			 size = getImageSize(szPathDoc, _OS);
			 return new String[] {_szPathGhostscript+"gswin32.exe", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-dLastPage=1", "-sOutputFile="+szPathJpg, szPathDoc};
		 }
		 else
		 {
			  if(_OS.indexOf("windows")>-1)
			  {
				  System.out.println("IndexOfWindows : "+ _OS.indexOf("windows"));
				  size = getImageSize(szPathDoc, _OS);
				  return new String[] {_szPathGhostscript+"gswin32c.exe", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-dLastPage=1", "-sOutputFile="+szPathJpg, szPathDoc};
			  }
			  else
			  {
				  size = getImageSize(szPathDoc, _OS);
				  return new String[] {_szPathGhostscript+"gs", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-dLastPage=1", "-sOutputFile="+szPathJpg, szPathDoc};

			  }
		 }
	}
	
	private static String[] ghostscriptVersionMultipages(String szPathDoc, String szPathJpg)
	{
		int[] size = new int[2];
		//Changement de la syntaxe de _szPathGhostscript soit c dans ce format :/home/ghostscript/ ou juste /home/ghostscript/ (vide : gs du PATH)
		String slash = _szPathGhostscript.length() > 0 ? _szPathGhostscript.substring(_szPathGhostscript.length()-1, _szPathGhostscript.length()) : "/";
		if(slash.compareTo("/")!=0)
		{
			_szPathGhostscript = _szPathGhostscript.concat("/");
		}
		//Nom du systeme d exploitation
		_OS = System.getProperty("os.name").toLowerCase();
		
		if(_OS.indexOf("windows 3")>-1)
		{
			size = getImageSize(szPathDoc, _OS);
			return new String[] {_szPathGhostscript+"gswin32.exe", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-sOutputFile="+szPathJpg, szPathDoc};
		}
		else
		{
			if(_OS.indexOf("windows")>-1)
			{
				size = getImageSize(szPathDoc, _OS);
				return new String[] {_szPathGhostscript+"gswin32c.exe", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-sOutputFile="+szPathJpg, szPathDoc};
			}
			else
			{
				size = getImageSize(szPathDoc, _OS);
				return new String[] {_szPathGhostscript+"gs", "-dSAFER", "-dDEVICEWIDTHPOINTS=" + size[0], "-dDEVICEHEIGHTPOINTS=" + size[1], "-dBATCH", "-dNOPAUSE", "-sDEVICE=jpeg", "-r300", "-sOutputFile="+szPathJpg, szPathDoc};
			}
		}
	}
}
