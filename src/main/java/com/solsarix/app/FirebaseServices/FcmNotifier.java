// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.FirebaseServices;


public class FcmNotifier {
}
