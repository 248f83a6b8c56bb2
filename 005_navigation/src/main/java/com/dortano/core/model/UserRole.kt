package com.dortano.core.model

typealias UserRole = String
